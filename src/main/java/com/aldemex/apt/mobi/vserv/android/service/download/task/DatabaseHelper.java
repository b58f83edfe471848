/*
 * Opens Constants.DB_NAME at version 1 and creates two tables with the same schema from one
 * builder. Any version change drops both tables and rebuilds them, which loses every row.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

/**
 * The kiosk's own database: parts of downloads in progress (TABLE_DOWNLOADING) and downloaded
 * APKs not yet installed ("f"), one row a part, both with the same columns.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        super(context, Constants.DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, Constants.TABLE_DOWNLOADING);
        createTable(db, "f");
    }

    private static void createTable(SQLiteDatabase db, String table) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Constants.COLUMN_URL + " TEXT, " + Constants.COLUMN_TITLE + " TEXT, "
                + Constants.COLUMN_PART_ID + " INTEGER, " + Constants.COLUMN_PROGRESS + " INTEGER, "
                + Constants.COLUMN_GROUP_ID + " INTEGER, " + Constants.COLUMN_TAG + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops must come before onCreate, because a CREATE TABLE without IF NOT EXISTS fails
        // on a table that already exists.
        db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_DOWNLOADING);
        db.execSQL("DROP TABLE IF EXISTS f");
        onCreate(db);
    }
}
