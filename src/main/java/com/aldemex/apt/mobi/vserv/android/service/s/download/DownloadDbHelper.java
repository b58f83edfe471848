/*
 * Creates and versions the SQLite table that DownloadStore reads and writes, one row per download
 * with its URL, target path, byte counts, status, ETag, label, resume mode and extra text. The
 * CREATE statement is built from AppConstants SQL keywords and the DownloadInfo column names, so
 * renaming a column constant changes the schema that DownloadStore's queries must match.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;

class DownloadDbHelper extends SQLiteOpenHelper {

    DownloadDbHelper(Context ctx) {
        // Database version 3; raising it makes SQLiteOpenHelper call onUpgrade on existing
        // installs. The database file name is the same constant as the table name.
        super(ctx, DownloadStore.DATABASE_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        StringBuilder command = new StringBuilder();
        command.append(AppConstants.SQL_CREATE_TABLE);
        command.append(" ");
        command.append(DownloadStore.TABLE_NAME);
        command.append(" ");
        command.append("(");
        // COLUMN_ID is declared here but DownloadStore never writes it; rows are found by URL and
        // path instead.
        command.append(DownloadInfo.COLUMN_ID);
        command.append(" ");
        command.append(AppConstants.SQL_INTEGER);
        command.append(" ");
        command.append(AppConstants.SQL_PRIMARY_KEY);
        command.append(",");

        command.append(DownloadInfo.COLUMN_URL);
        command.append(" ");
        command.append(AppConstants.SQL_TEXT);
        command.append(",");

        command.append(DownloadInfo.COLUMN_PATH);
        command.append(" ");
        command.append(AppConstants.SQL_TEXT);
        command.append(",");

        command.append(DownloadInfo.COLUMN_DOWNLOADED);
        command.append(" ");
        command.append(AppConstants.SQL_INTEGER);
        command.append(",");

        command.append(DownloadInfo.COLUMN_LENGTH);
        command.append(" ");
        command.append(AppConstants.SQL_INTEGER);
        command.append(",");

        command.append(DownloadInfo.COLUMN_STATUS);
        command.append(" ");
        command.append(AppConstants.SQL_INTEGER);
        command.append(",");

        command.append(DownloadInfo.COLUMN_ETAG);
        command.append(" ");
        command.append(AppConstants.SQL_TEXT);
        command.append(",");

        command.append(DownloadInfo.COLUMN_LABEL);
        command.append(" ");
        command.append(AppConstants.SQL_TEXT);
        command.append(",");

        command.append(DownloadInfo.COLUMN_RESUME_MODE);
        command.append(" ");
        command.append(AppConstants.SQL_INTEGER);
        command.append(",");

        command.append(DownloadInfo.COLUMN_EXTRA);
        command.append(" ");
        command.append(AppConstants.SQL_TEXT);

        // The column list ends without a trailing comma, so a new last column must also add a
        // comma after the entry before it.
        command.append(" );");

        database.execSQL(command.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        StringBuilder command = new StringBuilder();
        command.append(AppConstants.SQL_DROP_TABLE);
        command.append(" ");
        command.append(DownloadStore.TABLE_NAME);
        // Dropping and recreating on any version change discards every stored download rather than
        // migrating its rows.
        database.execSQL(command.toString());
        onCreate(database);
    }

}
