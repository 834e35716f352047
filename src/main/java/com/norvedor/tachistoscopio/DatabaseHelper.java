/*
 * Creates and versions the SQLite database that stores word lists. On the first open, onCreate
 * builds the liste table from the column names DbAdapter defines. When the version changes,
 * onUpgrade drops that table and rebuilds it empty, so stored rows are lost.
 */
package com.norvedor.tachistoscopio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Dropping before recreating is needed because the create statement fails if the table
		// already exists.
		db.execSQL("DROP TABLE IF EXISTS liste");
		onCreate(db);

	}

	private static final String DATABASE_NAME = "liste.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which empties the list table.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Column names must match the KEY_ constants in DbAdapter.
	 */
	private static final String DATABASE_CREATE
	=
			"create table liste (" + DbAdapter.KEY_CONTACTID + " integer primary key autoincrement, "
					+ DbAdapter.KEY_NAME + " text, " + DbAdapter.KEY_DESCRIPTION + " text, " + DbAdapter.KEY_CONTENT + " text)";

}
