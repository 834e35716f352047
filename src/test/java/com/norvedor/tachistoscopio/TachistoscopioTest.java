/*
 * Tests the exercise screen with three checks: a full run over the starter list in fixed order, a
 * run interrupted by a pause, and the word-list builder alone. Time is driven by idling the main
 * looper. Each word shows for the exposure time and then the text is blank for the interval. At
 * the end the device vibrates and one result row is saved, and a further tap returns to the intro.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TachistoscopioTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void runFlashesTheWordsCountsErrorsAndSavesTheResult() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Random off keeps the list order so each shown word can be predicted, and Maiuscole on
        // makes them capitals. Exposure 300 and interval 200 set the timing stepped through below.
        prefs.edit().putBoolean("Random", false).putBoolean("Maiuscole", true)
                .putInt("Esposizione", 300).putInt("Intertempo", 200).commit();
        intro.findViewById(R.id.inizia).performClick();
        Activity exercise = Robolectric.buildActivity(Tachistoscopio.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        TextView parola = exercise.findViewById(R.id.tocca);
        assertEquals(context.getString(R.string.toccaperiniziare), parola.getText().toString());

        String[] words = context.getString(R.string.primalista).toUpperCase().split(",");
        // The first tap on the pad starts the run, and by 500 ms later the first word is shown.
        exercise.findViewById(R.id.pad).performClick();
        idle(500);
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], parola.getText().toString());
            // Two taps while each of the first two words is shown. The saved score then counts two
            // words as wrong.
            if (i < 2) {
                exercise.findViewById(R.id.pad).performClick();
                exercise.findViewById(R.id.pad).performClick();
            }
            // After 300 ms of exposure the word is blank, and after 200 ms of interval the next
            // word is up.
            idle(300);
            assertEquals("", parola.getText().toString());
            idle(200);
        }
        assertEquals(context.getString(R.string.sessioneconclusa), parola.getText().toString());
        // Finishing the session vibrates for 500 ms.
        assertEquals(500, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());

        Cursor saved = new RecordDbAdapter(context).open().fetchAllContacts();
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals(context.getString(R.string.primalistanome), saved.getString(2));
        // The score is the integer percentage of words not marked. With 10 words, for example, (10
        // - 2) * 100 / 10 = 80.
        assertEquals((words.length - 2) * 100 / words.length, saved.getInt(3));
        assertEquals(300, saved.getInt(4));
        assertEquals(200, saved.getInt(5));
        // Columns 4 and 5 hold the exposure and interval, and columns 8 and 9 the random and
        // capitals flags as 0 and 1.
        assertEquals(0, saved.getInt(8));
        assertEquals(1, saved.getInt(9));

        // A tap after the session ends opens the intro and finishes the exercise.
        exercise.findViewById(R.id.pad).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(exercise).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exercise.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void comingBackMidRunStartsAFreshRunWithTextAtItsSize() {
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs.edit().putBoolean("Random", false).putInt("Esposizione", 300).putInt("Intertempo", 200).commit();
        ActivityController<Tachistoscopio> controller = Robolectric.buildActivity(Tachistoscopio.class).setup();
        TextView parola = controller.get().findViewById(R.id.tocca);
        // Before the run, the prompt uses the large dimension. Once words flash they use
        // tacmedium, matching the stored medium size 5.
        assertEquals(context.getResources().getDimension(R.dimen.large), parola.getTextSize(), 0);

        String[] words = context.getString(R.string.primalista).split(",");
        controller.get().findViewById(R.id.pad).performClick();
        idle(600);
        // Pausing and resuming 600 ms into a run discards it, so the next tap starts over from the
        // first word.
        controller.pause().resume();
        controller.get().findViewById(R.id.pad).performClick();
        idle(500);
        assertEquals(words[0], parola.getText().toString());
        assertEquals(context.getResources().getDimension(R.dimen.tacmedium), parola.getTextSize(), 0);
        idle(600);
        // 600 ms later the second word is up, so the new run keeps the same timing.
        assertEquals(words[1], parola.getText().toString());
    }

    @Test
    public void creaListaSplitsShufflesAndCapitalizes() {
        // creaLista splits on commas; the first flag shuffles and the second capitalizes. Because
        // shuffling is random, the shuffled output is checked only as a permutation by sorting it.
        TachistoscopioManager manager = new TachistoscopioManager(context);
        assertArrayEquals(new String[]{"cane", "gatto", "topo"}, manager.creaLista("cane,gatto,topo", false, false));
        assertArrayEquals(new String[]{"CANE", "GATTO"}, manager.creaLista("cane,gatto", false, true));

        String[] shuffled = manager.creaLista("a,b,c,d,e,f,g,h", true, false);
        Arrays.sort(shuffled);
        assertArrayEquals("a,b,c,d,e,f,g,h".split(","), shuffled);
    }
}
