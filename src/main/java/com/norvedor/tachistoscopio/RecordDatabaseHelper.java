/*
 * Creates and versions the SQLite file record.db, which holds the myrecord table of exercise
 * results. On first use, onCreate runs the create statement. onUpgrade drops the table and
 * recreates it, so raising DATABASE_VERSION discards every saved result.
 */
package com.norvedor.tachistoscopio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {
	public RecordDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS myrecord");
		onCreate(db);


	}

	private static final String DATABASE_NAME = "record.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Under SQLite affinity rules, "string" gives NUMERIC affinity, so millisecond timestamps
	 * compare as numbers. Booleans are stored as 1 or 0, which the adapter's filters compare
	 * against.
	 */
	private static final String DATABASE_CREATE 
	=  
			"create table myrecord (_id integer primary key autoincrement,"
					+ " data string, lista string, corrette integer, tempo integer, intertempo integer, dimensione integer, posizione integer, random boolean, maiuscole boolean, vibrazione boolean, colore boolean)";	

	
}
