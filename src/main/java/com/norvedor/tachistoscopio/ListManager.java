package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.LinkedList;

/**
 * Reads and writes the "liste" table, partly through DbAdapter and partly through its own db
 * connection. Also owns the ListeAdapter that displays the table.
 */
public class ListManager {

    // Debugging Tag
    private String TAG = "LISTMANAGER";

    // The Context object
    private Context myContext;

    // The Activity object
    private Activity myActivity;

    // The DbAdapter object
    private DbAdapter dbAdapter;

    // The DatabaseHelper object
    private DatabaseHelper dbHelper;

    // An instance to a SQLiteDatabase object
    private SQLiteDatabase db;

    // The ListeAdapter object
    private ListeAdapter adapter;

    // A Cursor object
    private Cursor cursor;

    // Constructor without an Activity; the adapter is built right away
    public ListManager(Context context) {

        myContext = context;

        dbAdapter = new DbAdapter(context);

        dbHelper = new DatabaseHelper(context);

        db = dbHelper.getWritableDatabase();

        // This cursor stays open as the adapter's data.
        cursor = db.rawQuery("SELECT  * FROM " + "liste", null);
        adapter = new ListeAdapter(myContext, cursor, myActivity);

    }

    // The constructor for the ListManager class
    public ListManager(Context context, Activity ac) {

        // Initializes the Context object
        myContext = context;

        // Initializes the DbAdapter object
        dbAdapter = new DbAdapter(context);

        // Initializes the DatabaseHelper object
        dbHelper = new DatabaseHelper(context);

        // Gets the writable database
        db = dbHelper.getWritableDatabase();

        // No adapter is built here. Attach must be called before crea, creanuova,
        // salvaListaGenerica, duplica, elimina or notifica, which all use it.
        myActivity = ac;

    }

    // Getting the first existing index in the database If not present returns -1

    public int getFirstIndex() {

        // Opens the DbAdapter
        dbAdapter.open();

        //   Initializes the cursor and gets the first row
        cursor = db.rawQuery("SELECT  * FROM " + "liste", null);
        // Returns the first column of the first row, cast to int, or -1 when the table is empty.
        if (cursor.moveToFirst()) {
            return (int) cursor.getLong(0);
        }

        return -1;

    }

    //Attach the adapter to a ListView
    public void Attach(ListView listaliste) {
        // Replaces any earlier adapter and cursor.
        cursor = db.rawQuery("SELECT  * FROM " + "liste", null);
        adapter = new ListeAdapter(myContext, cursor, myActivity);
        listaliste.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //Crea un oggetto lista

    public void crea(String nome, String descrizione, String lista) {
        Cursor cursore;
        // Opens the DbAdapter
        dbAdapter.open();
        // Creo una lista utilizzando i parametri forniti
        dbAdapter.createContact(nome, descrizione, lista);
        cursore = dbAdapter.fetchAllContacts();
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(cursore);
        adapter.notifyDataSetChanged();
        dbAdapter.close();
    }

    //Crea una nuova lista
    public void creanuova() {
        // Opens the DbAdapter
        dbAdapter.open();
        Cursor cursore;
        // A new list gets its default name, description and content from string resources.
        dbAdapter.createContact(myContext.getResources().getString(R.string.nlista), myContext.getResources().getString(R.string.ndescrizione), myContext.getResources().getString(R.string.nparola));
        cursore = dbAdapter.fetchAllContacts();
        adapter.changeCursor(cursore);
        adapter.notifyDataSetChanged();
        dbAdapter.close();
    }

    //Salva una lista

    public void salvaListaGenerica(Long id, String nome, String descrizione, String lista) {
        Cursor cursore;
        // Opens the DbAdapter
        dbAdapter.open();
        // Aggiorno la lista con i parametri forniti
        dbAdapter.updateContact(id, nome, descrizione, lista);
        cursore = dbAdapter.fetchAllContacts();
        adapter.changeCursor(cursore);
        adapter.notifyDataSetChanged();
        dbAdapter.close();

    }

    // Duplica una lista esistente
    public void duplica(String id) {
        String prendinomelista;
        String prendidescrlista;
        String prendilalista;

        // Opens the DbAdapter
        dbAdapter.open();

        Cursor cursore, newCursor;

        //Prendi la lista in questione
        String[] params = new String[]{id};
        // Runs on db, this class's own connection, not the one dbAdapter just opened.
        newCursor = db.rawQuery("Select * from " + "liste" + " where _id = ?", params);
        newCursor.moveToFirst();
        prendinomelista = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_NAME));
        prendidescrlista = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_DESCRIPTION));
        prendilalista = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_CONTENT));
        newCursor.close();

        // The copy's name gets a prefix: "Animali" becomes "Copia di Animali".
        dbAdapter.createContact("Copia di " + prendinomelista, prendidescrlista, prendilalista);
        // Use the fetchAllContacts method to get a cursor with all rows in contact table
        cursore = dbAdapter.fetchAllContacts();
        adapter.changeCursor(cursore);
        adapter.notifyDataSetChanged();
        dbAdapter.close();
    }

    //Elimina una lista esistente
    public void elimina(String id) {

        // Opens the DbAdapter
        dbAdapter.open();

        Cursor cursore, newCursor;

        //Prendi la lista in questione
        String[] params = new String[]{id};
        newCursor = db.rawQuery("Select * from " + "liste" + " where _id = ?", params);
        newCursor.moveToFirst();
        newCursor.close();
        //Elimina la suddetta lista

        dbAdapter.deleteContact(Long.parseLong(id));


        // Use the fetchAllContacts method to get a cursor with all rows in contact table
        cursore = dbAdapter.fetchAllContacts();
        adapter.changeCursor(cursore);

        adapter.notifyDataSetChanged();
        dbAdapter.close();
    }

    //trova lista per id
    public String retrieveListById(String id) {

        //   Opens the DbAdapter
        dbAdapter.open();
        String res;

        //   Initializes the cursor and gets the first row
        String[] params = new String[]{id};
        Cursor newCursor = db.rawQuery("Select * from " + "liste" + " where _id = ?", params);
        // When no row has this id, moveToFirst returns false and the getString below throws.
        newCursor.moveToFirst();
        res = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_CONTENT));
        newCursor.close();
        dbAdapter.close();
        return res;

    }

    //trova nomelista per id
    public String retrieveNameById(String id) {
        //   Opens the DbAdapter
        dbAdapter.open();
        String res;

        //   Initializes the cursor and gets the first row
        String[] params = new String[]{id};
        Cursor newCursor = db.rawQuery("Select * from " + "liste" + " where _id = ?", params);
        newCursor.moveToFirst();
        res = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_NAME));
        newCursor.close();
        dbAdapter.close();
        return res;

    }

    //trova descrizione per id
    public String retrieveDescriptionById(String id) {
        //   Opens the DbAdapter
        dbAdapter.open();
        String res;

        //   Initializes the cursor and gets the first row
        String[] params = new String[]{id};
        Cursor newCursor = db.rawQuery("Select * from " + "liste" + " where _id = ?", params);
        newCursor.moveToFirst();
        res = newCursor.getString(newCursor.getColumnIndex(DbAdapter.KEY_DESCRIPTION));
        newCursor.close();
        dbAdapter.close();
        return res;

    }

    //notifica
    public void notifica() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the names with commas, the reverse of the split in ListEditor. ["cane","gatto"] gives
     * "cane,gatto"; an empty list gives "". A name that contains a comma reloads as two words.
     */
    public String cambiainstringa(LinkedList<ElementoLista> lista){
        String myString = "";
        if(lista.size()>0){
    int i = 0;
    while(i < lista.size()){
        if(i == 0){
            myString = lista.get(0).getNome();}
        else{
        myString = myString + "," + lista.get(i).getNome();}
        i++;
    }
    }
    return myString;

    }
    public long dbsize() {

        // The count is narrowed to int, then widened back to long on return.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, "liste");
        return numRows;
    }

    // Deletes all records from the liste table

    public void delete() {
        // No where clause, so every row is removed.
        db.delete("liste", null, null);
    }

    public String seewhat() {
        Cursor cursor = db.query("liste",
                new String[]{"*"},
                null, null,
                null, null,
                null, null);
        // Throws on an empty table, because moveToFirst fails.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

}
