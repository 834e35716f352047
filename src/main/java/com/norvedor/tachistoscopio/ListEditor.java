/*
 * Activity pairing a list of stored word lists, drawn by ListeAdapter through ListManager, with an
 * editor pane for the selected one. The adapter calls back into mostralista, mostrapopup and
 * imposta. The selected id lives in IdHolder, and the active one lives under the "listaAttiva" key
 * of the "MyPreferences" preferences. Name and description edits are saved by TextWatchers. The
 * words sit in listadiparole, which visualizza turns into one editable row per word plus an add
 * footer; deleting or duplicating a word writes the list back as a comma-joined string.
 */
package com.norvedor.tachistoscopio;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedList;

public class ListEditor extends Activity implements ListeAdapter.AdapterCallback {

    /**
     * Right-hand editor pane, hidden when no list is selected or when the shown list is deleted.
     */
    ScrollView editorWrapper;
    LinearLayout dettagliolista;
    /**
     * Words of the shown list in display order; row tags are indexes into it, so it must match the
     * rows visualizza last drew.
     */
    LinkedList<ElementoLista> listadiparole;
    EditText etNomeLista, etDescrizioneLista;
    Context context;
    /**
     * Kept false while etNomeLista/etDescrizioneLista are filled in code, so their TextWatchers
     * do not save the row back. It starts false, so with no list shown the watchers do nothing.
     */
    boolean writable;
    /**
     * Id and anchor view of the row whose popup is open, read later by the menu listener after
     * mostrapopup has returned.
     */
    private String popupId;
    View tempv;
    /**
     * Created in onCreate and attached to the list view; all database reads and writes here go
     * through it.
     */
    private ListManager myListManager;
    SharedPreferences prefs;
    /**
     * Same file name as ListeAdapter uses, so both read the same listaAttiva value.
     */
    final String MY_PREFERENCES = "MyPreferences";

    /**
     * Stores the id in IdHolder first, since the retrieve calls, aggiornalista and the
     * TextWatchers all read the id from there, not from the argument.
     */
    @Override
    public void mostralista(String id) {// Shows the chosen list in the editor
        IdHolder.setId(id);
        editorWrapper.setVisibility(View.VISIBLE);
        writable = false;
        etNomeLista.setText(myListManager.retrieveNameById(IdHolder.getId()));
        etDescrizioneLista.setText(myListManager.retrieveDescriptionById(IdHolder.getId()));
        // Words are reloaded before visualizza draws them, so the rows show this list and not the
        // previous one.
        aggiornalista();
        writable = true;
        visualizza();
    }

    /**
     * Shows the duplicate, delete and set-active menu for one row of the left list.
     */
    @Override
    public void mostrapopup(String id, View v) {
        PopupMenu popup = new PopupMenu(ListEditor.this, v);
        popup.getMenuInflater().inflate(R.menu.duplicaelimina, popup.getMenu());
        popupId = id;
        tempv = v;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.duplica) {
                    myListManager.duplica(popupId);
                } else if (item.getItemId() == R.id.elimina) {
                    // Deleting the list open in the editor hides the pane, so the editor stops
                    // showing a row that is being removed.
                    if(String.valueOf(tempv.getTag()).equals(IdHolder.getId())){
                        editorWrapper.setVisibility(View.INVISIBLE);
                    }
                    // If the deleted list was the active one, the stored id is reset to the empty
                    // string, which onCreate treats as no active list.
                    if(String.valueOf(tempv.getTag()).equals(prefs.getString("listaAttiva",""))){
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("listaAttiva", "");
                        editor.commit();
                    }
                    // elimina also swaps the adapter's cursor, so the deleted row leaves the left
                    // list.
                    myListManager.elimina(popupId);
                }

                else if(item.getItemId()== R.id.imposta){
                    SharedPreferences.Editor editor = prefs.edit();
                    if(prefs.getString("listaAttiva", null) != popupId){
                    // After the new active id is stored, notifica redraws the rows, and bindView
                    // moves the checked icon to this list.
                    editor.putString("listaAttiva", popupId);
                    editor.commit();
                    myListManager.notifica();
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Runs when a row's check icon is tapped; that icon is set checked at once, and notifica
     * rebinds the other rows against the new listaAttiva value.
     */
    @Override
    public void imposta(String id, ImageView v) {
        if (id != prefs.getString("listaAttiva","")){
            SharedPreferences.Editor editor = prefs.edit();
            v.setImageResource(R.drawable.ic_checked);
            editor.putString("listaAttiva", id);
            editor.commit();
            myListManager.notifica();
        }
    }

    /**
     * IdHolder is loaded from the stored active id before the adapter exists, so the first
     * bindView already highlights that list; the editor views are looked up before mostralista
     * runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        prefs = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // An empty string means no active list, and it is also the default when the key is absent.
        IdHolder.setId(prefs.getString("listaAttiva", ""));
        setContentView(R.layout.listeditor);

        ListView listaliste = findViewById(R.id.listaliste);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addlistefooter = layoutInflater.inflate(R.layout.addlist, null, false);
        // The footer is added as not selectable, so it takes no item clicks; its add icon gets its
        // own listener below.
        listaliste.addFooterView(addlistefooter, null, false);

        // ListManager receives this activity, so the ListeAdapter built in Attach can call back
        // into it through AdapterCallback.
        myListManager = new ListManager(getApplicationContext(), ListEditor.this);
        myListManager.Attach(listaliste);
        listadiparole = new LinkedList<>();

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // retrieve the new view
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editor2 = inflater.inflate(R.layout.editor, null);

        ViewGroup insertPointEditor = (ViewGroup) findViewById(R.id.listeditor_destra);
        // The editor layout is added to the right-hand container before the findViewById calls
        // below, so those calls can find the views it holds.
        insertPointEditor.addView(editor2);

        dettagliolista = findViewById(R.id.dettaglioLista);
        editorWrapper = findViewById(R.id.listeditor_destra_reale);

        etNomeLista = (EditText) findViewById(R.id.etNomeLista);
        etDescrizioneLista = (EditText) findViewById(R.id.etDescrizioneLista);

        // Shows the active list, if there is one
        if ("".equals(IdHolder.getId())) {
            editorWrapper.setVisibility(View.INVISIBLE);
        }
        else{
            mostralista(IdHolder.getId());
        }
        ImageView addlist = (ImageView) findViewById(R.id.addlist);
        addlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // creanuova inserts a row with a default name, description and word from string
                // resources and refreshes the adapter; it does not select the new row.
                myListManager.creanuova();
            }
        });

        etNomeLista.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves the whole row on each text change: the new name plus the description and
                // words read back for the current IdHolder id. notifica then redraws the left list
                // with the new name.
                if (writable == true) {
                    myListManager.salvaListaGenerica(Long.parseLong(IdHolder.getId()), editable.toString(), myListManager.retrieveDescriptionById(IdHolder.getId()), myListManager.retrieveListById(IdHolder.getId()));
                    myListManager.notifica();
                }
            }
        });
        etDescrizioneLista.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same as the name watcher, but it writes the edited description and reads the
                // stored name back.
                if (writable == true) {
                    myListManager.salvaListaGenerica(Long.parseLong(IdHolder.getId()), myListManager.retrieveNameById(IdHolder.getId()), editable.toString(), myListManager.retrieveListById(IdHolder.getId()));
                    myListManager.notifica();
                }
            }
        });

    }


    /**
     * Rebuilds listadiparole from a comma-separated string: "a,b" gives two words, and the empty
     * check makes "" give none instead of one blank word.
     */
    public void createList(String lista) {
        //svuota list
        listadiparole.clear();
        if (!"".equals(lista)) {
            String[] tmp = lista.split(",");
            for (int i = 0; i < tmp.length; i++) {
                listadiparole.add(new ElementoLista(tmp[i]));
            }
        }

    }

    /**
     * Reloads the words from the stored content. In Java, "".split(",") returns one empty string,
     * not an empty array, so an empty content gives no words.
     */
    private void aggiornalista() {
        listadiparole.clear();
        String nuovalista[] = myListManager.retrieveListById(IdHolder.getId()).split(",");
        if (!"".equals(nuovalista[0])) {
            for (int i = 0; i < nuovalista.length; i++) {
                listadiparole.add(new ElementoLista(nuovalista[i]));
            }
        }


    }

    /**
     * Rebuilds every word row from listadiparole on each call, so row tags always hold current
     * indexes and the old rows' listeners are dropped with their views.
     */
    private void visualizza() {
        dettagliolista.removeAllViews();
        for (int i = 0; i < listadiparole.size(); i++) {


            View child =
                    getLayoutInflater().inflate(R.layout.listrow, null);

            TextView tv = (TextView) child.findViewById(R.id.numeroParola);
            // Pads to two digits: index 8 shows "09", index 9 shows "10".
            if (i + 1 < 10) {
                tv.setText("0" + String.valueOf(i + 1));
            } else {
                tv.setText(String.valueOf(i + 1));
            }
            EditText parola = (EditText) child.findViewById(R.id.parola);
            // The tag is the word's index in listadiparole.
            parola.setTag(i);
            parola.setText(listadiparole.get(i).getNome(), TextView.BufferType.EDITABLE);

            // The watcher is attached after setText, so filling the field here does not reach it.
            parola.addTextChangedListener(new MyTextWatcher(parola, listadiparole, myListManager));

            //delicona
            ImageView deleteIcon = (ImageView) child.findViewById(R.id.parolaDelete);
            deleteIcon.setTag(i);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove(int) is used because parseInt gives a primitive: tag 2 removes the
                    // third word. The list is then saved as a comma-joined string and redrawn, so
                    // later tags shift down by one.
                    listadiparole.remove(Integer.parseInt(String.valueOf(view.getTag())));
                    myListManager.salvaListaGenerica(Long.valueOf(IdHolder.getId()),myListManager.retrieveNameById(IdHolder.getId()),myListManager.retrieveDescriptionById(IdHolder.getId()),myListManager.cambiainstringa(listadiparole));
                    visualizza();
                }
            });
            //copiaicona
            ImageView duplicateIcon = (ImageView) child.findViewById(R.id.parolaDuplicate);
            duplicateIcon.setTag(i);
            duplicateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inserts a copy at the tapped index and pushes the original down one place,
                    // so words a,b tapped on b give a,b,b; saving and redrawing follow as for
                    // delete.
                    listadiparole.add(Integer.parseInt(String.valueOf(view.getTag())), new ElementoLista(listadiparole.get(Integer.parseInt(String.valueOf(view.getTag()))).getNome()));
                    myListManager.salvaListaGenerica(Long.valueOf(IdHolder.getId()),myListManager.retrieveNameById(IdHolder.getId()),myListManager.retrieveDescriptionById(IdHolder.getId()),myListManager.cambiainstringa(listadiparole));
                    visualizza();
                }
            });


            dettagliolista.addView(child);

        }


        // The add-word footer is appended after the rows on each redraw.
        View footer = getLayoutInflater().inflate(R.layout.addlistelement, null);
        ImageView padd = (ImageView) footer.findViewById(R.id.addlistelement);
        padd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a blank word and redraws; this click does not write the list to the
                // database.
                listadiparole.add(  new ElementoLista(""));
                visualizza();
            }
        });

        dettagliolista.addView(footer);
    }
}
