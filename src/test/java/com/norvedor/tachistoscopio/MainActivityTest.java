/*
 * Checks the intro activity on a fresh app. The first launch seeds one starter list and default
 * preferences, and a second launch adds nothing. The start button opens the exercise only while a
 * list is active. The menu routes to the editor, the settings and, once at least three results are
 * stored, the report. A last check confirms that each secondary screen names the intro as its
 * up-navigation parent.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    /**
     * Takes the next intent the activity started and returns its target class name. The call
     * consumes that intent, so each call sees the following start.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchWritesStarterListAndDefaultsOnce() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();

        Cursor liste = new DbAdapter(context).open().fetchAllContacts();
        // Column 0 is the list id, column 1 its name and column 3 its comma-separated words. The
        // active-list preference stores that id as a string.
        assertEquals(1, liste.getCount());
        liste.moveToFirst();
        assertEquals(context.getString(R.string.primalistanome), liste.getString(1));
        assertEquals(context.getString(R.string.primalista), liste.getString(3));
        assertEquals(String.valueOf(liste.getLong(0)), prefs.getString("listaAttiva", ""));
        // Seeded defaults are exposure 400 and size 5, and firstAccess is cleared. The count
        // staying at 1 after the second launch shows the seeding runs once.
        assertEquals(400, prefs.getInt("Esposizione", 0));
        assertEquals(5, prefs.getInt("Dimensioni", 0));
        assertFalse(prefs.getBoolean("firstAccess", true));

        // The paragraphs are formatted HTML
        Spanned uno = (Spanned) ((TextView) intro.findViewById(R.id.uno)).getText();
        // Exactly one style span shows that the first paragraph's HTML was parsed into formatting
        // rather than shown as tags.
        assertEquals(1, uno.getSpans(0, uno.length(), StyleSpan.class).length);

        intro.findViewById(R.id.inizia).performClick();
        assertEquals(Tachistoscopio.class.getName(), opened(intro));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, new DbAdapter(context).open().fetchAllContacts().getCount());
    }

    @Test
    public void iniziaWithoutActiveListOnlyToasts() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the active id after setup makes inizia show the selezionalista toast and start
        // nothing.
        prefs.edit().putString("listaAttiva", "").commit();

        intro.findViewById(R.id.inizia).performClick();

        assertEquals(context.getString(R.string.selezionalista), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void menuOpensScreensAndReportOnlyWithThreeResults() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shadowOf(intro).clickMenuItem(R.id.action_list));
        assertEquals(ListEditor.class.getName(), opened(intro));
        assertTrue(shadowOf(intro).clickMenuItem(R.id.action_settings));
        assertEquals(Settings.class.getName(), opened(intro));

        RecordDbAdapter records = new RecordDbAdapter(context).open();
        // Two stored results are not enough: the report item only toasts and starts nothing.
        // Adding a third result makes the same item open Report.
        for (int i = 0; i < 2; i++) {
            records.createContact(1000L + i, "Parole comuni", 80, 400, 400, 5, 5, true, false, true, false);
        }
        shadowOf(intro).clickMenuItem(R.id.action_report);
        assertEquals(context.getString(R.string.minexer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        records.open().createContact(1002L, "Parole comuni", 80, 400, 400, 5, 5, true, false, true, false);
        shadowOf(intro).clickMenuItem(R.id.action_report);
        assertEquals(Report.class.getName(), opened(intro));
    }

    @Test
    public void upArrowGoesBackToTheIntro() {
        // Each screen is built but not started, because getParentActivityIntent only needs the
        // parent declared for it.
        for (Class<? extends Activity> screen : new Class[]{ListEditor.class, Settings.class, Tachistoscopio.class, Report.class}) {
            Activity activity = Robolectric.buildActivity(screen).get();
            assertEquals(MainActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
        }
    }
}
