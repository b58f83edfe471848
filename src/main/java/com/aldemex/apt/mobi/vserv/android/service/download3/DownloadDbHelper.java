/*
 * Creates and versions the SQLite table that DownloadDatabase reads and writes. The CREATE
 * statement is built from Constants tokens: an integer primary key, then one text or integer
 * column for each DownloadEntry field, with the start-time column as a big integer that has a
 * default.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

class DownloadDbHelper extends SQLiteOpenHelper
{

    DownloadDbHelper(Context context)
    {
        // Schema version 5: when the database on disk has a lower version, SQLiteOpenHelper calls
        // onUpgrade, which replaces the table.
        super(context, Constants.DATABASE_NAME, null, 5);
    }

    public void onCreate(SQLiteDatabase db)
    {
        // The default start time is fixed when the table is created, not when a row is inserted;
        // DownloadDatabase.insert always supplies the start time, so the default applies only to
        // rows written without that column.
        long now = System.currentTimeMillis();
        db.execSQL(Constants.SQL_CREATE + " " + Constants.SQL_TABLE + " " + Constants.TABLE_NAME + " (" 
                + Constants.COLUMN_ID + " " + 
                Constants.SQL_INTEGER + " " + 
                Constants.SQL_PRIMARY + " " + 
                Constants.SQL_KEY + ","
                + Constants.COLUMN_URL + " " + 
                Constants.SQL_TEXT + ","
                + Constants.COLUMN_PATH + " " + 
                Constants.SQL_TEXT + ","
                + Constants.COLUMN_DOWNLOADED + " " + 
                Constants.SQL_INTEGER + ","
                + Constants.COLUMN_TOTAL + " " + 
                Constants.SQL_INTEGER + ","
                + Constants.COLUMN_STATUS + " "
                + Constants.SQL_INTEGER + ","
                + Constants.COLUMN_ETAG + " " + 
                Constants.SQL_TEXT + ","
                + Constants.COLUMN_NETWORK + " " + 
                Constants.SQL_TEXT + ","
                + Constants.COLUMN_MODE + " " + 
                Constants.SQL_INTEGER + ","
                + Constants.COLUMN_NAME + " " +
                Constants.SQL_TEXT + ","
                + Constants.COLUMN_STARTED + " " + 
                Constants.SQL_BIGINT + " " + 
                Constants.SQL_DEFAULT + " " + now + Constants.SQL_CLOSE_PAREN);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade from any older version drops every stored download row before onCreate builds
        // the empty table again.
        db.execSQL(Constants.SQL_DROP + " " + Constants.SQL_TABLE + " " + Constants.SQL_IF + " "
                + Constants.SQL_EXISTS + " " + Constants.TABLE_NAME);
        onCreate(db);
    }
}
