/*
 * Opens the SQLite database named by Constants.DB_NAME at version 1 and defines its single table
 * of segment, type, key, name, bytes and pref-key columns. Any version change drops that table and
 * rebuilds it empty.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, Constants.DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement is built wholly from Constants; no separator is added here between the
		// three integer columns, so any comma there must come from TYPE_INTEGER itself.
		db.execSQL(Constants.CREATE_TABLE + " " + Constants.TABLE_NAME
				+ Constants.TABLE_OPEN + Constants.COLUMN_SEGMENT + " "
				+ Constants.TYPE_INTEGER + Constants.COLUMN_TYPE + " "
				+ Constants.TYPE_INTEGER + Constants.COLUMN_KEY + " "
				+ Constants.TYPE_INTEGER + Constants.COLUMN_NAME + " "
				+ Constants.TYPE_TEXT + "," + Constants.COLUMN_BYTES + " "
				+ Constants.TYPE_TEXT + "," + Constants.COLUMN_PREF_KEY + " "
				+ Constants.TYPE_TEXT + ")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Saved rows are discarded, not migrated.
		db.execSQL(Constants.DROP_TABLE + " " + Constants.TABLE_NAME);
		onCreate(db);
		
	}
	
	

}
