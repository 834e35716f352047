/*
 * Wraps SQLite access to the table "liste", whose rows hold an _id and the text columns name,
 * description and content. Callers must call open() before any other method, because open() sets
 * the database field, and call close() when done. Insert and update both build their values in
 * createContentValues, so each write sets all three text columns. The fetch methods return open
 * cursors over all four columns, and the caller owns them.
 */
package com.norvedor.tachistoscopio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {

    /**
     * Column names of the liste table; "_id" is the name Android's CursorAdapter requires, and
     * ListeAdapter reads it from the cursors these queries return.
     */
    public static final String KEY_CONTACTID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CONTENT = "content";

    private static final String LOG_TAG = DbAdapter.class.getSimpleName();

    private static final String DATABASE_TABLE = "liste";

    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    // Metodo costruttore che inizializza il context
    public DbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper on each call and keeps its writable database; returning this allows
     * chained use such as new DbAdapter(c).open().
     */
    public DbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    // Chiude il database
    public void close() {
        // Closes through the helper made by the last open(); before any open() dbHelper is still
        // null.
        dbHelper.close();
    }

    /**
     * A null argument is stored as SQL NULL in that column.
     */
    private ContentValues createContentValues(String name, String description, String content) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_CONTENT, content);
        return values;
    }

    //Creates a new contact and returns its row id
    public long createContact(String name, String description, String content) {
        ContentValues initialValues = createContentValues(name,  description, content);

        // insertOrThrow raises SQLException instead of returning -1 on failure; the result is the
        // new row's _id.
        return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
    }

    //Updates the contact
    public boolean updateContact(long contactID, String name, String description, String content) {
        ContentValues updateValues = createContentValues(name,  description, content);

        // The id goes straight into the WHERE clause, e.g. _id=7; the result is true only if at
        // least one row matched.
        return database.update(DATABASE_TABLE, updateValues, KEY_CONTACTID + "=" + contactID, null) > 0;
    }

    //Deletes the contact
    public boolean deleteContact(long contactID) {
        return database.delete(DATABASE_TABLE, KEY_CONTACTID + "=" + contactID, null) > 0;
    }

    //Returns all contacts Cursor

    public Cursor fetchAllContacts() {
        return database.query(DATABASE_TABLE, new String[]{KEY_CONTACTID, KEY_NAME, KEY_DESCRIPTION, KEY_CONTENT}, null, null, null, null, null);
    }
    public Cursor fetchContactsByFilter(String filter) {
        // The filter is wrapped in % on both sides and bound as an argument, so "ab" matches names
        // such as "cab" or "abc"; the leading true asks for distinct rows.
        Cursor mCursor = database.query(true, DATABASE_TABLE, new String[]{KEY_CONTACTID, KEY_NAME, KEY_DESCRIPTION, KEY_CONTENT}, KEY_NAME + " like ?", new String[]{"%" + filter + "%"}, null, null, null, null);
        return mCursor;
    }

}
