package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access for download entries. Every call opens and closes its own database handle.
 */
class DownloadDatabase
{

    private DownloadDbHelper helper;

    public DownloadDatabase(Context ctx)
    {
        helper = new DownloadDbHelper(ctx);
    }

    public List queryAll()
    {
        List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Reads every row and column with no filter or ordering.
        Cursor c = db.query(Constants.TABLE_NAME, null, null, null, null, null, null);
        DownloadEntry d;
        // Each entry is added after its fields are read. An empty table gives an empty list.
        for (; c.moveToNext(); entries.add(d))
        {
            d = new DownloadEntry();
            // Columns are looked up by name, so their order in the table does not matter.
            d.url = c.getString(c.getColumnIndex(Constants.COLUMN_URL));
            d.packageName = c.getString(c.getColumnIndex(Constants.COLUMN_PACKAGE_NAME));
            d.retryCount = c.getInt(c.getColumnIndex(Constants.COLUMN_RETRY_COUNT));
            d.errorCode = c.getInt(c.getColumnIndex(Constants.COLUMN_ERROR_CODE));
            d.status = c.getInt(c.getColumnIndex(Constants.COLUMN_STATUS));
            d.title = c.getString(c.getColumnIndex(Constants.COLUMN_TITLE));
            d.summary = c.getString(c.getColumnIndex(Constants.COLUMN_SUMMARY));
            d.flags = c.getInt(c.getColumnIndex(Constants.COLUMN_FLAGS));
            d.tag = c.getString(c.getColumnIndex(Constants.COLUMN_TAG));
            d.timestamp = c.getLong(c.getColumnIndex(Constants.COLUMN_TIMESTAMP));
        }

        c.close();
        db.close();
        return entries;
    }

    /**
     * insert and update are synchronized on this object; delete and queryAll are not.
     */
    public synchronized void insert(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put(Constants.COLUMN_URL, e.url);
        vals.put(Constants.COLUMN_PACKAGE_NAME, e.packageName);
        vals.put(Constants.COLUMN_RETRY_COUNT, Integer.valueOf(e.retryCount));
        vals.put(Constants.COLUMN_ERROR_CODE, Integer.valueOf(e.errorCode));
        vals.put(Constants.COLUMN_STATUS, Integer.valueOf(e.status));
        vals.put(Constants.COLUMN_TITLE, e.title);
        vals.put(Constants.COLUMN_SUMMARY, e.summary);
        vals.put(Constants.COLUMN_FLAGS, Integer.valueOf(e.flags));
        vals.put(Constants.COLUMN_TAG, e.tag);
        vals.put(Constants.COLUMN_TIMESTAMP, Long.valueOf(e.timestamp));
        db.insert(Constants.TABLE_NAME, null, vals);
        db.close();
    }

    public void delete(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows match on URL plus COLUMN_PACKAGE_KEY, and that key is filled from packageName.
        // Every matching row is removed.
        db.delete(Constants.TABLE_NAME, Constants.COLUMN_URL + " = ? and " + Constants.COLUMN_PACKAGE_KEY + " = ?",
                new String[] {e.url, e.packageName});
        db.close();
    }

    public synchronized void update(DownloadEntry e)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put(Constants.COLUMN_URL, e.url);
        vals.put(Constants.COLUMN_PACKAGE_NAME, e.packageName);
        vals.put(Constants.COLUMN_RETRY_COUNT, Integer.valueOf(e.retryCount));
        vals.put(Constants.COLUMN_ERROR_CODE, Integer.valueOf(e.errorCode));
        vals.put(Constants.COLUMN_STATUS, Integer.valueOf(e.status));
        vals.put(Constants.COLUMN_TITLE, e.title);
        vals.put(Constants.COLUMN_SUMMARY, e.summary);
        vals.put(Constants.COLUMN_FLAGS, Integer.valueOf(e.flags));
        vals.put(Constants.COLUMN_TAG, e.tag);
        vals.put(Constants.COLUMN_TIMESTAMP, Long.valueOf(e.timestamp));
        // Uses the same key as delete and rewrites every column, key columns included. If no row
        // matches, nothing is written.
        db.update(Constants.TABLE_NAME, vals, Constants.COLUMN_URL + " = ? and " + Constants.COLUMN_PACKAGE_KEY
                + " = ?", new String[] {e.url, e.packageName});
        db.close();
    }

}
