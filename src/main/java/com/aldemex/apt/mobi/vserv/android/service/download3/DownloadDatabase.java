/*
 * Persists download entries in one SQLite table through DownloadDbHelper, mapping each
 * DownloadEntry field to one column. Rows are matched by the URL and path pair: update and delete
 * both select on it, while insert adds a new row without looking for an existing one. Each method
 * opens its own database handle and closes it before returning, so no connection is held between
 * calls. insert and update are synchronized on this object; queryAll and delete are not.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

import java.util.ArrayList;
import java.util.List;

class DownloadDatabase
{

    private DownloadDbHelper helper;

    public DownloadDatabase(Context ctx)
    {
        helper = new DownloadDbHelper(ctx);
    }

    /**
     * Reads every row, in whatever order SQLite returns them, into a new list; an empty table
     * yields an empty list. Column positions are looked up by name for each row, so the column
     * order in the schema does not matter here.
     */
    public List queryAll()
    {
        List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(Constants.TABLE_NAME, null, null, null, null, null, null);
        DownloadEntry d;
        // The for-update adds d after each pass of the body, so each cursor row becomes exactly
        // one entry.
        for (; c.moveToNext(); entries.add(d))
        {
            d = new DownloadEntry();
            d.url = c.getString(c.getColumnIndex(Constants.COLUMN_URL));
            d.path = c.getString(c.getColumnIndex(Constants.COLUMN_PATH));
            // Byte counts are read as int, the same type insert and update write them with.
            d.downloadedBytes = c.getInt(c.getColumnIndex(Constants.COLUMN_DOWNLOADED));
            d.totalSize = c.getInt(c.getColumnIndex(Constants.COLUMN_TOTAL));
            d.status = c.getInt(c.getColumnIndex(Constants.COLUMN_STATUS));
            d.etag = c.getString(c.getColumnIndex(Constants.COLUMN_ETAG));
            // The network column fills the entry's key field, and insert and update write key back
            // to that column.
            d.key = c.getString(c.getColumnIndex(Constants.COLUMN_NETWORK));
            d.mode = c.getInt(c.getColumnIndex(Constants.COLUMN_MODE));
            d.fileName = c.getString(c.getColumnIndex(Constants.COLUMN_NAME));
            d.startTime = c.getLong(c.getColumnIndex(Constants.COLUMN_STARTED));
        }

        // The cursor is closed before the database handle it was read from.
        c.close();
        db.close();
        return entries;
    }

    public synchronized void insert(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put(Constants.COLUMN_URL, e.url);
        vals.put(Constants.COLUMN_PATH, e.path);
        vals.put(Constants.COLUMN_DOWNLOADED, Integer.valueOf(e.downloadedBytes));
        vals.put(Constants.COLUMN_TOTAL, Integer.valueOf(e.totalSize));
        vals.put(Constants.COLUMN_STATUS, Integer.valueOf(e.status));
        vals.put(Constants.COLUMN_ETAG, e.etag);
        vals.put(Constants.COLUMN_NETWORK, e.key);
        vals.put(Constants.COLUMN_MODE, Integer.valueOf(e.mode));
        vals.put(Constants.COLUMN_NAME, e.fileName);
        vals.put(Constants.COLUMN_STARTED, Long.valueOf(e.startTime));
        // A second insert with the same URL and path adds another row; update and delete then act
        // on every one of those rows.
        db.insert(Constants.TABLE_NAME, null, vals);
        db.close();
    }

    public void delete(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows match on URL plus path. Every matching row is removed.
        db.delete(Constants.TABLE_NAME, Constants.COLUMN_URL + " = ? and " + Constants.COLUMN_PATH + " = ?",
                new String[] {e.url, e.path});
        db.close();
    }

    public synchronized void update(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put(Constants.COLUMN_URL, e.url);
        vals.put(Constants.COLUMN_PATH, e.path);
        vals.put(Constants.COLUMN_DOWNLOADED, Integer.valueOf(e.downloadedBytes));
        vals.put(Constants.COLUMN_TOTAL, Integer.valueOf(e.totalSize));
        vals.put(Constants.COLUMN_STATUS, Integer.valueOf(e.status));
        vals.put(Constants.COLUMN_ETAG, e.etag);
        vals.put(Constants.COLUMN_NETWORK, e.key);
        vals.put(Constants.COLUMN_MODE, Integer.valueOf(e.mode));
        vals.put(Constants.COLUMN_NAME, e.fileName);
        vals.put(Constants.COLUMN_STARTED, Long.valueOf(e.startTime));
        // Every column, including URL and path, is rewritten from the entry; when no row matches
        // the URL and path, nothing is stored.
        db.update(Constants.TABLE_NAME, vals, Constants.COLUMN_URL + " = ? and " + Constants.COLUMN_PATH
                + " = ?", new String[] {e.url, e.path});
        db.close();
    }

}
