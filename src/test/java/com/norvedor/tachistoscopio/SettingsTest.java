/*
 * Tests the settings screen, reached from the intro's menu with exposure preset to 600 and
 * position to 0. Each control writes its preference as soon as it changes: seek bars and switches
 * on change, time fields on losing focus or when the activity pauses. A time bar's progress is the
 * stored value minus 200. Size and position snap down to multiples of five, and a bad typed time
 * is put back to the stored value.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    private ActivityController<Settings> controller;
    private Activity settings;

    @Before
    public void openSettingsFromTheIntro() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Written after the intro's first-launch defaults and before Settings is built, so these
        // values replace the defaults it reads.
        prefs.edit().putInt("Esposizione", 600).putInt("Posizione", 0).commit();
        shadowOf(intro).clickMenuItem(R.id.action_settings);
        controller = Robolectric.buildActivity(Settings.class, shadowOf(intro).getNextStartedActivity()).setup();
        settings = controller.get();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private SeekBar seek(int id) {
        return settings.findViewById(id);
    }

    /**
     * Sets the text, then calls the focus listener as if focus had left, because a typed time is
     * read when the field loses focus.
     */
    private void type(int id, String value) {
        EditText field = settings.findViewById(id);
        field.setText(value);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void showsStoredValuesAndCommitsEveryChange() {
        assertEquals("600", text(R.id.settings_tempo));
        // A stored 600 ms shows as progress 600 - 200 = 400.
        assertEquals(400, seek(R.id.seek_tempo).getProgress());
        assertEquals(context.getString(R.string.medie), text(R.id.settings_dimensioni));
        // Position 0 shows as sinistra, and the intro's default size 5 shows as medie.
        assertEquals(context.getString(R.string.sinistra), text(R.id.settings_posizione));
        assertEquals(context.getString(R.string.yes), text(R.id.settings_random));
        assertEquals(context.getString(R.string.no), text(R.id.settings_colore));

        // Progress 800 stores 800 + 200 = 1000 ms and updates the text.
        seek(R.id.seek_intertempo).setProgress(800);
        assertEquals(1000, prefs.getInt("Intertempo", 0));
        assertEquals("1000", text(R.id.settings_intertempo));

        // Size 10 is stored as is and shows as grandi.
        seek(R.id.seek_dimensioni).setProgress(10);
        assertEquals(10, prefs.getInt("Dimensioni", 0));
        assertEquals(context.getString(R.string.grandi), text(R.id.settings_dimensioni));

        ((Switch) settings.findViewById(R.id.togglerandom)).setChecked(false);
        assertFalse(prefs.getBoolean("Random", true));
        assertEquals(context.getString(R.string.no), text(R.id.settings_random));

        // Typing 1200 stores it and moves the bar to 1200 - 200 = 1000.
        type(R.id.settings_tempo, "1200");
        assertEquals(1200, prefs.getInt("Esposizione", 0));
        assertEquals(1000, seek(R.id.seek_tempo).getProgress());
    }

    @Test
    public void sizeAndPositionSnapDownToAMultipleOfFive() {
        // Progress 9 snaps down to 5 (centro) and size 4 snaps down to 0 (piccole). Both the bar
        // and the stored value take the snapped number.
        seek(R.id.seek_posizione).setProgress(9);
        assertEquals(5, seek(R.id.seek_posizione).getProgress());
        assertEquals(5, prefs.getInt("Posizione", -1));
        assertEquals(context.getString(R.string.centro), text(R.id.settings_posizione));

        seek(R.id.seek_dimensioni).setProgress(4);
        assertEquals(0, prefs.getInt("Dimensioni", -1));
        assertEquals(context.getString(R.string.piccole), text(R.id.settings_dimensioni));
    }

    @Test
    public void timeOutOfRangeEmptyOrNotANumberIsPutBack() {
        // 199 and 4001 fall just outside 200 to 4000, and empty or non-numeric text is also
        // rejected. Each bad entry reverts the field to the current 400 and leaves the bar at 200.
        for (String bad : new String[]{"199", "4001", "", "abc"}) {
            type(R.id.settings_intertempo, bad);
            assertEquals("400", text(R.id.settings_intertempo));
            assertEquals(200, seek(R.id.seek_intertempo).getProgress());
        }
        // 4000 is accepted, so the upper bound is inclusive. A later bad entry reverts to that
        // newly stored value, not to the earlier one.
        type(R.id.settings_intertempo, "4000");
        assertEquals(4000, prefs.getInt("Intertempo", 0));
        type(R.id.settings_intertempo, "x");
        assertEquals("4000", text(R.id.settings_intertempo));
        assertEquals(4000, prefs.getInt("Intertempo", 0));
    }

    @Test
    public void timeTypedInAFieldThatStillHasFocusIsStoredOnLeaving() {
        // The field keeps focus, so no focus change fires, and pausing the activity must store the
        // typed 900.
        EditText field = settings.findViewById(R.id.settings_tempo);
        assertTrue(field.requestFocus());
        field.setText("900");
        controller.pause();
        assertEquals(900, prefs.getInt("Esposizione", 0));
    }
}
