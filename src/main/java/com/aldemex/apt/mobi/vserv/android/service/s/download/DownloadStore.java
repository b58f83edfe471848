/*
 * Reads and writes download rows through DownloadDbHelper. Each method opens a database, runs one
 * query or change, and closes it, so no connection is kept between calls. Update and delete pick
 * rows by the pair of URL and path; insert and update are synchronized on the store, while load
 * and delete are not.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;

import java.util.ArrayList;
import java.util.List;

class DownloadStore {

    static final String DATABASE_NAME = AppConstants.DOWNLOADS_TABLE;
    static final String TABLE_NAME = AppConstants.DOWNLOADS_TABLE;

    private DownloadDbHelper helper;

    public DownloadStore(Context context) {
        helper = new DownloadDbHelper(context);
    }

    /**
     * Builds one DownloadInfo per matching row and reads each column by name, so the column order
     * in the table does not matter.
     */
    public List loadDownloads() {
        List result = new ArrayList();
        final SQLiteDatabase db = helper.getReadableDatabase();
        // The status selection from AppConstants is bound to 4, the state DownloadTask enters once
        // the target file is in place; DownloadManager also skips any loaded task in that state.
        Cursor cursor = db.query(TABLE_NAME, null, AppConstants.DOWNLOADS_STATUS_SELECTION, new String[]{"4"}, null, null, null);
        while (cursor.moveToNext()) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.url = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_URL));
            downloadInfo.path = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_PATH));
            downloadInfo.downloaded = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_DOWNLOADED));
            downloadInfo.length = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_LENGTH));
            downloadInfo.status = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_STATUS));
            downloadInfo.etag = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_ETAG));
            downloadInfo.label = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_LABEL));
            downloadInfo.resumeMode = cursor.getInt(cursor.getColumnIndex(DownloadInfo.COLUMN_RESUME_MODE));
            downloadInfo.extra = cursor.getString(cursor.getColumnIndex(DownloadInfo.COLUMN_EXTRA));
            result.add(downloadInfo);
        }
        // Cursor and database are closed before returning, so the returned list does not depend on
        // either.
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Writes every column except the id; calling it twice for the same task adds a second row with
     * the same URL and path.
     */
    public synchronized void insert(DownloadInfo info) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadInfo.COLUMN_URL, info.url);
        values.put(DownloadInfo.COLUMN_PATH, info.path);
        values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
        values.put(DownloadInfo.COLUMN_LENGTH, info.length);
        values.put(DownloadInfo.COLUMN_STATUS, info.status);
        values.put(DownloadInfo.COLUMN_ETAG, info.etag);
        values.put(DownloadInfo.COLUMN_LABEL, info.label);
        values.put(DownloadInfo.COLUMN_RESUME_MODE, info.resumeMode);
        values.put(DownloadInfo.COLUMN_EXTRA, info.extra);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void delete(DownloadInfo downloadInfo) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Removes the rows chosen by the selection bound to this URL and path.
        db.delete(TABLE_NAME, AppConstants.DOWNLOADS_URL_PATH_SELECTION, new String[] {downloadInfo.url, downloadInfo.path });
        db.close();
    }

    /**
     * Rewrites every column of the rows picked by the URL and path; because the new values carry
     * the same URL and path, those rows keep matching later calls.
     */
    public synchronized void update(DownloadInfo info) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadInfo.COLUMN_URL, info.url);
        values.put(DownloadInfo.COLUMN_PATH, info.path);
        values.put(DownloadInfo.COLUMN_DOWNLOADED, info.downloaded);
        values.put(DownloadInfo.COLUMN_LENGTH, info.length);
        values.put(DownloadInfo.COLUMN_STATUS, info.status);
        values.put(DownloadInfo.COLUMN_ETAG, info.etag);
        values.put(DownloadInfo.COLUMN_LABEL, info.label);
        values.put(DownloadInfo.COLUMN_RESUME_MODE, info.resumeMode);
        values.put(DownloadInfo.COLUMN_EXTRA, info.extra);
        db.update(TABLE_NAME, values, AppConstants.DOWNLOADS_URL_PATH_SELECTION, new String[] {info.url, info.path });
        db.close();
    }
}
