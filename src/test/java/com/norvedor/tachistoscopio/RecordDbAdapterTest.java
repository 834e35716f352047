/*
 * Checks how fetchContactsByFilter selects stored exercise results. Two results are saved with
 * opposite settings. Each assertion moves one filter argument away from its pass-all value and
 * shows which result survives, identified by the score in column 3.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDbAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens a fresh adapter, collects column 3 of each matching row in cursor order, and closes
     * the adapter. Column 3 is the stored percentage of correct answers.
     */
    private List<Integer> filtered(long minTime, String lista, int cutoff, int espo, int inte, int dime, int posi, int rand, int maiu, int vibr, int colo) {
        RecordDbAdapter records = new RecordDbAdapter(context).open();
        Cursor cursor = records.fetchContactsByFilter(minTime, lista, cutoff, espo, inte, dime, posi, rand, maiu, vibr, colo);
        List<Integer> corrette = new ArrayList<>();
        while (cursor.moveToNext()) {
            corrette.add(cursor.getInt(3));
        }
        records.close();
        return corrette;
    }

    @Test
    public void filterCodesSelectTheMatchingResults() {
        RecordDbAdapter records = new RecordDbAdapter(context).open();
        records.createContact(1000L, "L'orto", 20, 300, 500, 0, 10, true, true, false, true);
        records.createContact(2000L, "Animali", 30, 700, 300, 5, 0, false, false, true, false);
        records.close();
        String tutte = context.getString(R.string.tutte);
        List<Integer> a = List.of(20), b = List.of(30), both = List.of(20, 30), none = List.of();

        // Pass-all values are time 0, list tutte, cutoff 0, both maxima 10000 and every code 0.
        // With them, both results match in insertion order.
        assertEquals(both, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 0, 0, 0, 0));
        // A minTime of 1000 drops the result saved at exactly 1000, so the time bound excludes
        // equality.
        assertEquals(b, filtered(1000L, tutte, 0, 10000, 10000, 0, 0, 0, 0, 0, 0));
        assertEquals(a, filtered(0L, "L'orto", 0, 10000, 10000, 0, 0, 0, 0, 0, 0));
        // A cutoff of 20 keeps only the result scored 30.
        assertEquals(b, filtered(0L, tutte, 20, 10000, 10000, 0, 0, 0, 0, 0, 0));
        // An exposure maximum of 700 keeps the 300 result and drops the 700 one, and an interval
        // maximum of 500 likewise drops the 500 result. Both upper bounds exclude equality.
        assertEquals(a, filtered(0L, tutte, 0, 700, 10000, 0, 0, 0, 0, 0, 0));
        assertEquals(b, filtered(0L, tutte, 0, 10000, 500, 0, 0, 0, 0, 0, 0));
        // Size code 1 selects the stored size 0, code 2 selects size 5, and code 3 matches
        // neither.
        assertEquals(a, filtered(0L, tutte, 0, 10000, 10000, 1, 0, 0, 0, 0, 0));
        assertEquals(b, filtered(0L, tutte, 0, 10000, 10000, 2, 0, 0, 0, 0, 0));
        assertEquals(none, filtered(0L, tutte, 0, 10000, 10000, 3, 0, 0, 0, 0, 0));
        // Position code 1 selects position 0 and code 3 selects position 10.
        assertEquals(b, filtered(0L, tutte, 0, 10000, 10000, 0, 1, 0, 0, 0, 0));
        assertEquals(a, filtered(0L, tutte, 0, 10000, 10000, 0, 3, 0, 0, 0, 0));
        // Random code 1 selects true and code 2 selects false. Capitals code 1 and vibration code
        // 1 each select the result stored with true.
        assertEquals(a, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 1, 0, 0, 0));
        assertEquals(b, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 2, 0, 0, 0));
        assertEquals(a, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 0, 1, 0, 0));
        assertEquals(b, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 0, 0, 1, 0));
        // colours are inverted: 1 is black on white (colore 0)
        assertEquals(b, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 0, 0, 0, 1));
        assertEquals(a, filtered(0L, tutte, 0, 10000, 10000, 0, 0, 0, 0, 0, 2));
    }
}
