/*
 * Wraps the myrecord table for inserting, updating, deleting and querying exercise results. open()
 * must run before createContact, updateContact, deleteContact, fetchAllContacts or
 * fetchContactsByFilter, since these use the database field it sets. numeroRecords and distinct
 * open and close the database themselves. fetchContactsByFilter builds a WHERE clause from
 * threshold values and small integer filter codes, and the first entry from distinct is the label
 * it treats as "all lists". Cursors returned by the fetch methods belong to the caller, who must
 * close them.
 */
package com.norvedor.tachistoscopio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecordDbAdapter {
	private static final String LOG_TAG = RecordDbAdapter.class.getSimpleName();
	private Context context;
	private SQLiteDatabase database;
	private RecordDatabaseHelper dbHelper;

	public static final String KEY_CONTACTID = "_id";
	public static final String KEY_DATA = "data";
	public static final String KEY_LISTA = "lista";
	public static final String KEY_CORRETTE = "corrette";
	public static final String KEY_TEMPO = "tempo";
	public static final String KEY_INTERTEMPO = "intertempo";
	public static final String KEY_DIMENSIONE = "dimensione";
	public static final String KEY_POSIZIONE = "posizione";
	public static final String KEY_RANDOM = "random";
	public static final String KEY_MAIUSCOLE = "maiuscole";
	public static final String KEY_VIBRAZIONE = "vibrazione";
	public static final String KEY_COLORE = "colore";


	private static final String DATABASE_TABLE = "myrecord";

	public RecordDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a new helper. The first getWritableDatabase call creates the table through
	 * the helper's onCreate.
	 */
	public RecordDbAdapter open() throws SQLException {
		dbHelper = new RecordDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Calling this before open() throws NullPointerException, because dbHelper is still null.
	 */
	public void close() {
		dbHelper.close();
	}

	private ContentValues createContentValues(long data,  String lista, int corrette, int tempo, int intertempo, int dimensione, int posizione,
			boolean random, boolean maiuscole, boolean vibrazione, boolean colore) {
		ContentValues values = new ContentValues();

		values.put(KEY_DATA, data);
		values.put(KEY_LISTA, lista);
		values.put(KEY_CORRETTE, corrette);
		values.put(KEY_TEMPO, tempo);
		values.put(KEY_INTERTEMPO, intertempo);
		values.put(KEY_DIMENSIONE, dimensione);
		values.put(KEY_POSIZIONE, posizione);
		values.put(KEY_RANDOM, random);
		values.put(KEY_MAIUSCOLE, maiuscole);
		values.put(KEY_VIBRAZIONE, vibrazione);
		values.put(KEY_COLORE, colore);

		return values;
	}

	public long createContact(long data, String lista, int corrette, int tempo, int intertempo, int dimensione, int posizione,
			boolean random, boolean maiuscole, boolean vibrazione, boolean colore) {
		ContentValues initialValues = createContentValues(data, lista, corrette, tempo, intertempo, dimensione, posizione,
				random, maiuscole, vibrazione, colore);

		// Returns the new row id and throws SQLException if the insert fails.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}

	public boolean updateContact(Long contactID, long data, String lista, int corrette, int tempo, int intertempo, int dimensione, int posizione,
			boolean random, boolean maiuscole, boolean vibrazione, boolean colore) {
		ContentValues updateValues = createContentValues(data, lista, corrette, tempo, intertempo, dimensione, posizione,
				random, maiuscole, vibrazione, colore);

		// Returns true only if at least one row with that id was changed.
		return database.update(DATABASE_TABLE, updateValues, KEY_CONTACTID
				+ "=" + contactID, null) > 0;
	}

	public boolean deleteContact(long contactID) {
		return database.delete(DATABASE_TABLE, KEY_CONTACTID + "="
				+ contactID, null) > 0;
	}

	public Cursor fetchAllContacts() {

		// Returns every row in no defined order.
		return database.query(DATABASE_TABLE, new String[] {
				KEY_CONTACTID, KEY_DATA,
				KEY_LISTA, KEY_CORRETTE, KEY_TEMPO, KEY_INTERTEMPO, KEY_DIMENSIONE,KEY_POSIZIONE, KEY_RANDOM, KEY_MAIUSCOLE, KEY_VIBRAZIONE, KEY_COLORE  }, null,
				null, null, null, null);
	}

	/**
	 * Filter codes for rand, maiu and vibr: 1 selects true, 2 selects false, and any other value
	 * adds no condition. For dime and posi, codes 1, 2 and 3 select the stored values 0, 5 and 10.
	 */
	public Cursor fetchContactsByFilter(Long minTime, String lista, int cutoff, int espo, int inte, int dime, int posi, int rand, int maiu, int vibr, int colo) {

		String filter;
		String scmin;
		String sclista = "";
		String scutoff;
		String scespo;
		String scinte;
		String scdime = "";
		String scposi = "";
		String scrand = "";
		String scmaiu = "";
		String scvibr = "";
		String sccolo = "";

		switch (rand) {
		case 1: scrand = " AND random == 1 ";
		break;

		case 2: scrand = " AND random == 0 "; 
		break;	

		default : break;     
		}

		switch (maiu) {

		case 1: scmaiu = " AND maiuscole == 1 ";
		break;

		case 2: scmaiu = " AND maiuscole == 0 "; 
		break;	

		default : break;     }


		switch (vibr) {
		case 1: scvibr = " AND vibrazione == 1 ";
		break;

		case 2: scvibr = " AND vibrazione == 0 "; 
		break;	

		default : break;     
		}



		// Here code 1 selects rows with colore 0 and code 2 rows with colore 1.
		switch (colo) {
		case 1: sccolo = " AND colore == 0 ";
		break;

		case 2: sccolo = " AND colore == 1 "; 
		break;	

		default : break;     
		}

		switch (dime) {
		case 1: scdime = " AND dimensione == 0 " ;
		break;

		case 2: scdime = " AND dimensione == 5 ";
		break;

		case 3: scdime = " AND dimensione == 10 "; 
		break;	

		default : break;     
		}


		switch ( posi ) {

		case 1: scposi = " AND posizione == 0 " ;
		break;

		case 2: scposi = " AND posizione == 5 ";
		break;

		case 3: scposi = " AND posizione == 10 "; 
		break;	

		default : break;     
		}


		// All threshold comparisons are strict. For example, cutoff 50 and espo 400 keep results
		// with corrette 51 or more and tempo 399 or less.
		scmin = "data > " + minTime;
		scutoff = " AND corrette > " + String.valueOf(cutoff);
		scespo = " AND tempo < " + String.valueOf(espo);
		scinte = " AND intertempo < " + String.valueOf(inte);

		// The localised "all" label, which distinct puts first, disables the list condition. Any
		// other name has its single quotes doubled so it stays one SQL literal.
		if ( context.getResources().getString(R.string.tutte).equals(lista) )
		{  sclista = "" ; }
		else
		{sclista = " AND lista == '" +  String.valueOf(lista).replace("'", "''") + "' " ; } 



		// For example, minTime 0, the "all" label, cutoff 0, espo 1000, inte 1000 and zero codes
		// give "data > 0 AND corrette > 0 AND tempo < 1000 AND intertempo < 1000".
		filter = scmin + sclista + scutoff + scespo + scinte + scdime + scposi + scrand + scmaiu + scvibr + sccolo;


		Cursor mCursor =

				database.query(true, DATABASE_TABLE, new String[] {
						KEY_CONTACTID, KEY_DATA, KEY_LISTA, KEY_CORRETTE, KEY_TEMPO, KEY_INTERTEMPO, KEY_DIMENSIONE,KEY_POSIZIONE, KEY_RANDOM, KEY_MAIUSCOLE, KEY_VIBRAZIONE, KEY_COLORE  },
						filter, null, null, null, KEY_DATA, null
						);





		return mCursor;

	}

	/**
	 * Counts rows by stepping the cursor through the whole table, returning 0 when it is empty.
	 * The database is opened and closed around the count.
	 */
	public int numeroRecords() {

		int quanti=0;

		this.open();

		String selectQuery = "SELECT  * FROM " + DATABASE_TABLE;
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				quanti++;
			} while (cursor.moveToNext());
		}

		cursor.close();
		this.close();
		return quanti;

	}	


	/**
	 * The returned list starts with the localised "all" label, followed by each distinct lista
	 * value found in the table.
	 */
	public List<String> distinct()
	{
		List<String> elencoliste = new ArrayList<String>();
		elencoliste.add(context.getResources().getString(R.string.tutte));
		this.open();





		Cursor mCursor =

				database.query(true, DATABASE_TABLE, new String[] {KEY_LISTA}, null, null, null, null, null, null,null
						);

		if (mCursor.moveToFirst()) {
			do {
				elencoliste.add(mCursor.getString(0));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		this.close();
		return elencoliste;
	}


}
