/*
 * Drives the list editor through Robolectric and reaches it the way a user does: set up the intro,
 * click its list menu item, and build the editor from the intent that click started. Helpers force
 * a layout pass on the list of lists so its rows exist as children. Other helpers read stored
 * content straight from the database to check what the editor saved. The tests cover editing the
 * open list, adding and opening a list, switching, duplicating and deleting the active list, and
 * reopening an emptied list.
 */
package com.norvedor.tachistoscopio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ListEditorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    private Activity editor;
    private ListView liste;
    private String starterId;

    @Before
    public void openEditorFromTheIntro() {
        Activity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read before any change, so later assertions can compare against the starter list the
        // intro seeded.
        starterId = prefs.getString("listaAttiva", "");
        shadowOf(intro).clickMenuItem(R.id.action_list);
        editor = Robolectric.buildActivity(ListEditor.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        liste = editor.findViewById(R.id.listaliste);
    }

    /**
     * A ListView creates its row children only during layout. This method first runs pending
     * main-looper work, then measures and lays out the list at a fixed 480 by 2000 pixels so that
     * getChildAt finds the rows.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        liste.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        liste.layout(0, 0, 480, 2000);
    }

    /**
     * Lays the list out again on every call, because clicks add or rename rows between lookups.
     */
    private View row(int position) {
        layout();
        return liste.getChildAt(position);
    }

    private LinearLayout words() {
        return editor.findViewById(R.id.dettaglioLista);
    }

    private View word(int position) {
        return words().getChildAt(position);
    }

    /**
     * Scans every stored list and returns the words column of the row whose id, as a string,
     * equals id. It returns null when no row matches, which the deletion test uses to show a list
     * is gone.
     */
    private String content(String id) {
        Cursor c = new DbAdapter(context).open().fetchAllContacts();
        while (c.moveToNext()) {
            if (String.valueOf(c.getLong(0)).equals(id)) return c.getString(3);
        }
        return null;
    }

    /**
     * Clicks the row's options icon, then calls the latest popup's click listener directly with
     * the menu item looked up by id.
     */
    private void clickPopup(int row, int item) {
        row(row).findViewById(R.id.listOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsAreShownEditedAndManaged() {
        // The active list is open: name, description, numbered words
        assertEquals(context.getString(R.string.primalistanome), ((TextView) editor.findViewById(R.id.etNomeLista)).getText().toString());
        String[] starter = context.getString(R.string.primalista).split(",");
        // The words panel holds one child more than the starter list has words. An emptied list
        // therefore still leaves one child.
        assertEquals(starter.length + 1, words().getChildCount());
        // Word numbers are zero-padded to two digits and start at 01 for position 0.
        assertEquals("01", ((TextView) word(0).findViewById(R.id.numeroParola)).getText().toString());
        assertEquals(starter[1], ((TextView) word(1).findViewById(R.id.parola)).getText().toString());

        ((EditText) editor.findViewById(R.id.etNomeLista)).setText("Animali");
        ((EditText) editor.findViewById(R.id.etDescrizioneLista)).setText("Quattro zampe");
        ((EditText) word(0).findViewById(R.id.parola)).setText("cane");
        // After the first word is renamed cane, deleting the second word and duplicating the first
        // gives cane,cane,starter[2],…. One word is removed and one added, so the count stays
        // starter.length.
        word(1).findViewById(R.id.parolaDelete).performClick();
        word(0).findViewById(R.id.parolaDuplicate).performClick();
        // No save action is taken, so the edits are already stored as they happen.
        Cursor c = new DbAdapter(context).open().fetchAllContacts();
        c.moveToFirst();
        assertEquals("Animali", c.getString(1));
        assertEquals("Quattro zampe", c.getString(2));
        assertTrue(c.getString(3).startsWith("cane,cane," + starter[2] + ","));
        assertEquals(starter.length, c.getString(3).split(",").length);

        // The footer adds a new list; its row opens it
        TextView nome = row(0).findViewById(R.id.nomeLista);
        assertEquals("Animali", nome.getText().toString());
        // Row 1 is the footer. Clicking it appends a new list, so the view shows two list rows
        // plus the footer.
        row(1).performClick();
        layout();
        assertEquals(3, liste.getChildCount());
        // The new list opens with the default name and one default word, which is also its stored
        // content.
        row(1).findViewById(R.id.listwrapper).performClick();
        assertEquals(context.getString(R.string.nlista), ((TextView) editor.findViewById(R.id.etNomeLista)).getText().toString());
        assertEquals(2, words().getChildCount());
        // After opening the new list, IdHolder returns the id whose stored content is the default
        // word.
        String newId = IdHolder.getId();
        assertEquals(context.getString(R.string.nparola), content(newId));
        editor.findViewById(R.id.addlistelement).performClick();
        assertEquals(3, words().getChildCount());

        // The check icon and the popup make a list active; duplica copies it
        row(1).findViewById(R.id.selectedList).performClick();
        assertEquals(newId, prefs.getString("listaAttiva", ""));
        clickPopup(0, R.id.imposta);
        assertEquals(starterId, prefs.getString("listaAttiva", ""));
        // duplica adds a row named with the prefix "Copia di ". That row's tag is the copy's id,
        // and the copy holds the same words as the original.
        clickPopup(0, R.id.duplica);
        assertEquals("Copia di Animali", ((TextView) row(2).findViewById(R.id.nomeLista)).getText().toString());
        assertEquals(content(starterId), content(String.valueOf(row(2).findViewById(R.id.listwrapper).getTag())));
    }

    @Test
    public void emptiedListReopensWithNoWords() {
        // Deletes from the top until only the extra child is left, after which the stored content
        // is the empty string.
        while (words().getChildCount() > 1) {
            word(0).findViewById(R.id.parolaDelete).performClick();
        }
        assertEquals("", content(starterId));

        ((ListEditor) editor).mostralista(starterId);
        assertEquals(1, words().getChildCount());
    }

    @Test
    public void deletingTheActiveListKeepsTheOpenListEditable() {
        // Opens the new list first, so the list left open differs from the active list about to be
        // deleted.
        row(1).performClick();
        row(1).findViewById(R.id.listwrapper).performClick();
        String openId = IdHolder.getId();

        // Deleting the active starter list through the popup sets the active id to the empty
        // string and removes its database row.
        clickPopup(0, R.id.elimina);
        assertEquals("", prefs.getString("listaAttiva", null));
        assertEquals(null, content(starterId));

        ((EditText) editor.findViewById(R.id.etNomeLista)).setText("Frutta");
        assertEquals("Frutta", ((TextView) row(0).findViewById(R.id.nomeLista)).getText().toString());
        assertEquals(openId, String.valueOf(row(0).findViewById(R.id.listwrapper).getTag()));
    }
}
