/*
 * Persists per-part download progress in SQLite and acts on the stored rows. Methods without a
 * context argument open the database through the shared static context, so setContext must run
 * first (DownloadTask's constructor does this); deleteRows, notifyCompleted and restoreCompleted
 * use the context they are given. Each method opens a new DatabaseHelper connection, does its
 * work, and closes the cursor and database in finally. Every exception is swallowed, so callers
 * get an empty or partial result instead of an error. Rows are keyed by URL and part id; the
 * downloading table holds active work and table "f" holds finished downloads.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.apt.mobi.vserv.android.service.download2.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download2.DownloadService;
import com.aldemex.apt.mobi.vserv.android.service.download2.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadRecords {
    /**
     * Shared by every static method that takes no context argument; it stays null until setContext
     * runs.
     */
    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    /**
     * Returns part id → bytes done for one URL, taken from the first two columns of the progress
     * query. An empty map means either no stored rows or a failed read. DownloadTask copies this
     * map into its partProgress and trusts it only when the entry count equals its thread count.
     * The method is synchronized on the class, so reads never interleave with updateStatus or
     * saveProgress writes.
     */
    public static synchronized Map loadProgress(final String url) {
        Cursor cursor = null;
        final Map progress = new HashMap();
        SQLiteDatabase database = null;
        try {
            database = new DatabaseHelper(context).getReadableDatabase();
            cursor = database.rawQuery(Constants.QUERY_PROGRESS, new String[] { url });
            while (cursor.moveToNext()) {
                // Keys and values are boxed Integers, which DownloadTask later casts back with
                // (Integer).
                progress.put(cursor.getInt(0), cursor.getInt(1));
            }
        }
        catch (final Exception e) {

        }
        finally {
            closeCursor(cursor);
            closeDatabase(database);
        }
        return progress;
    }

    /**
     * Restarts every download still listed in the downloading table. Mode 1 hands each one to
     * DownloadService as an Intent, and mode 2 calls DownloadLauncher.beginDownload directly. Any
     * other mode reads the rows but starts nothing.
     */
    public static synchronized void resumeTasks(final int mode) {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = new DatabaseHelper(context).getReadableDatabase();
            String sql = Constants.SELECT_FROM + " " + Constants.TABLE_DOWNLOADING;
            cursor = database.rawQuery(sql, null);
            final List urls = new ArrayList();
            final List packageNames = new ArrayList();
            final List tags = new ArrayList();
            final List groupIds = new ArrayList();
            if (cursor == null) {
                return;
            }
            // one entry per URL, with the tag, title and group id of its first row at the same index
            while (cursor.moveToNext()) {
                final String url = cursor.getString(cursor.getColumnIndex(Constants.COLUMN_URL));
                // A download has one row per part, so a three-part download yields three rows here
                // but only a single restart.
                if (urls.contains(url)) {
                    continue;
                }
                urls.add(url);
                tags.add(cursor.getString(cursor.getColumnIndex(Constants.COLUMN_TAG)));
                packageNames.add(cursor.getString(cursor.getColumnIndex(Constants.COLUMN_TITLE)));
                groupIds.add(cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)));
            }
            if (mode == 1 && urls != null) {
                for (int i = 0; i < urls.size(); i++) {
                    Intent serviceIntent = new Intent(context, DownloadService.class);
                    serviceIntent.putExtra(Constants.COLUMN_TAG, (String) tags.get(i));
                    // groupIds holds boxed Integers, so the cast to Serializable selects the
                    // putExtra overload that carries the Integer as it is.
                    serviceIntent.putExtra(Constants.COLUMN_GROUP_ID, (Serializable) groupIds.get(i));
                    serviceIntent.putExtra(Constants.MODE_KEY, mode);
                    serviceIntent.putExtra(Constants.URL_KEY, (String) urls.get(i));
                    // The value read from COLUMN_TITLE travels under TITLE_KEY, and the four lists
                    // share indices, so index i always describes one URL.
                    serviceIntent.putExtra(Constants.TITLE_KEY, (String) packageNames.get(i));
                    context.startService(serviceIntent);
                }
            }
            if (mode == 2 && urls != null) {
                for (int i = 0; i < urls.size(); i++) {
                    DownloadLauncher.beginDownload((String) urls.get(i), context, mode,
                            (String) packageNames.get(i), (Integer) groupIds.get(i), (String) tags.get(i));
                }
            }
        }
        catch (final Exception e) {

        }
        finally {
            closeCursor(cursor);
            closeDatabase(database);
        }
    }

    /**
     * Not synchronized; call it before using the context-free methods.
     */
    public static void setContext(final Context context) {
        DownloadRecords.context = context;
    }

    /**
     * Accepts a null or already-closed cursor, so finally blocks can call it no matter how far the
     * try got.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Accepts null, which is what remains when getReadableDatabase or getWritableDatabase threw
     * before assignment.
     */
    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.close();
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Writes one part's byte count for url. DownloadTask.setPartProgress calls it on every
     * progress report, so each report opens and closes a writable database. If no row matches url
     * and partId, the UPDATE changes nothing.
     */
    public static synchronized void updateStatus(final String url, final int partId, final int progress) {
        SQLiteDatabase database = null;
        try {
            database = new DatabaseHelper(context).getWritableDatabase();
            database.execSQL(Constants.UPDATE_PROGRESS, new Object[] { progress, url, partId });
        }
        catch (final Exception e) {
        }
        finally {
            closeDatabase(database);
        }
    }

    /**
     * Deletes every row in the named table whose title equals packageName, across all URLs. The
     * table name is concatenated into the SQL, while packageName is bound as a parameter.
     */
    public static synchronized void deleteRows(final String packageName, final Context context, final String table) {
        SQLiteDatabase database = null;
        try {
            database = new DatabaseHelper(context).getWritableDatabase();
            String query = Constants.DELETE_FROM + " " + table + " " + Constants.WHERE + " "
                    + Constants.COLUMN_TITLE + "=?";
            database.execSQL(query, new Object[] { packageName });
        }
        catch (final Exception e) {
        }
        finally {
            closeDatabase(database);
        }
    }

    /**
     * Handles each row in tableName whose title matches packageName. It shows a completed notice
     * with the app's launch intent and adds the name to FileNameUtil.finishedNames. It then
     * reports status 3 for the row's group, or saves "groupId,3" when no network type is found.
     * Finally it deletes the package's rows from table "f" and removes the downloaded file.
     */
    public static void notifyCompleted(String tableName, String packageName, final Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = new DatabaseHelper(context).getReadableDatabase();
            String sql = Constants.SELECT_FROM + " " + tableName + " " + Constants.WHERE + " "
                    + Constants.TITLE_KEY + "=?";
            cursor = database.rawQuery(sql, new String[] { packageName });
            while (cursor.moveToNext()) {
                final Intent intent = AppUtils.getLaunchIntent(context, packageName);
                NetworkUtils.showNotification(android.R.drawable.ic_menu_agenda, context, Constants.COMPLETED_NOTICE,
                        cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)),
                        Notification.FLAG_AUTO_CANCEL, intent,
                        cursor.getString(cursor.getColumnIndex(Constants.COLUMN_TAG)),
                        -1);
                FileNameUtil.finishedNames.add(packageName);
                // A null network type is treated as offline, and the report is kept for later.
                if (AppUtils.getNetworkType(context) != null) {
                    DownloadManager.getInstance().reportStatus(context,
                            cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)), 3);
                }
                else {
                    // no network: keep the report to send later
                    AppUtils.savePendingReport(context,
                            cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)) + ",3");
                }
                // The name is derived from the row's URL the same way DownloadTask derives its
                // final file name, so removeFile targets that download's file.
                final String fileNameMd5 = FileNameUtil.getFileName(
                        cursor.getString(cursor.getColumnIndex(Constants.COLUMN_URL)));
                DownloadRecords.deleteRows(packageName, context, "f");
                AppUtils.removeFile(fileNameMd5, context, cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)));
            }
        }
        catch (final Exception e) {

        }
        finally {
            closeCursor(cursor);
            closeDatabase(database);

        }
    }

    /**
     * Inserts one row per map entry (part id, bytes) into table, each sharing the same url, title,
     * group id and tag. The inserts run in one transaction, so a failure part-way leaves none of
     * them. For example, a three-thread map {1=100, 2=0, 3=50} gives three rows. The method only
     * inserts, which is why DownloadTask.download clears the package's downloading rows first.
     */
    public static synchronized void saveProgress(final String url, final String packageName, final Map map,
            final int groupId, final String tag, String table) {

        try {
            SQLiteDatabase database = new DatabaseHelper(context).getWritableDatabase();
            database.beginTransaction();
            try {
                for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    database.execSQL(Constants.INSERT_PREFIX + " "
                            + table + "(" + Constants.COLUMN_URL + "," + Constants.COLUMN_TITLE + ","
                            + Constants.COLUMN_PART_ID + "," + Constants.COLUMN_PROGRESS + ","
                            + Constants.COLUMN_GROUP_ID + "," + Constants.COLUMN_TAG
                            + Constants.VALUES_SUFFIX, new Object[] { url, packageName, entry.getKey(), entry.getValue(), groupId, tag });
                }
                // Without this mark, endTransaction rolls back every insert made above.
                database.setTransactionSuccessful();
            }
            finally {
                // endTransaction is wrapped on its own so that a failure there still lets the
                // database be closed.
                try {
                    database.endTransaction();
                }
                catch (Exception e) {

                }
                closeDatabase(database);
            }
        }
        catch (final Exception e) {
        }
    }

    /**
     * Re-shows a download-done notice, with an install intent, for each row in table "f" whose
     * file still exists in its group's download directory. Rows whose file is gone get no notice
     * and are left in the table.
     */
    public static void restoreCompleted(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = new DatabaseHelper(context).getReadableDatabase();
            String query = Constants.SELECT_FROM + " f";
            cursor = database.rawQuery(query, null);

            while (cursor.moveToNext()) {
                // The same URL-to-name derivation used when the file was saved locates it again
                // here.
                String fileName = FileNameUtil.getFileName(cursor.getString(cursor.getColumnIndex(Constants.COLUMN_URL)));
                File file = new File(AppUtils.getDownloadDir(cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)))
                        + "/" + fileName);
                if (file.exists()) {
                    final Intent intent = AppUtils.getInstallIntent(context, file, false);

                    NetworkUtils.showNotification(android.R.drawable.stat_sys_download_done, context,
                            Constants.DOWNLOAD_DONE_NOTICE, cursor.getInt(cursor.getColumnIndex(Constants.COLUMN_GROUP_ID)),
                            Notification.FLAG_NO_CLEAR, intent, cursor.getString(cursor.getColumnIndex(Constants.COLUMN_TAG)),
                            -1);
                }
            }

        }
        catch (final Exception e) {

        }
        finally {
            closeCursor(cursor);
            closeDatabase(database);

        }

    }

}
