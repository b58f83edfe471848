/*
 * Holds only string constants, so the download code's table schema, query selections and HTTP
 * header set live in one place. The column names feed a CREATE TABLE text built from the SQL
 * words. The selections take their values as ? arguments bound at query time. The private
 * constructor blocks instances.
 */
package com.aldemex.apt.mobi.vserv.android.service.core;

/**
 * Names and values shared by the s/download part: its table and columns, the SQL words its
 * helper joins, and the HTTP headers a download sends and reads.
 */
public final class AppConstants {

    // Its own database file: download3 and download/ keep theirs under other names.
    public static final String DOWNLOADS_TABLE = "s_downloads";
    /**
     * Android's CursorAdapter expects a column named _id.
     */
    public static final String DOWNLOAD_ID_COLUMN = "_id";
    public static final String DOWNLOAD_URL_COLUMN = "url";
    public static final String DOWNLOAD_PATH_COLUMN = "path";
    /**
     * Together with length, this gives progress: for example, 250 downloaded of 1000 is 25%.
     */
    public static final String DOWNLOADED_BYTES_COLUMN = "downloaded";
    public static final String DOWNLOAD_LENGTH_COLUMN = "length";
    public static final String DOWNLOAD_STATUS_COLUMN = "status";
    public static final String DOWNLOAD_LABEL_COLUMN = "label";
    public static final String DOWNLOAD_ETAG_COLUMN = "etag";
    public static final String DOWNLOAD_RESUME_MODE_COLUMN = "resume_mode";
    public static final String DOWNLOAD_EXTRA_COLUMN = "extra";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE";
    public static final String SQL_INTEGER = "INTEGER";
    public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
    public static final String SQL_TEXT = "TEXT";
    /**
     * IF EXISTS makes the drop succeed even when the table was never created.
     */
    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
    // Bound to "4": every row that has not finished.
    public static final String DOWNLOADS_STATUS_SELECTION = DOWNLOAD_STATUS_COLUMN + " != ?";
    /**
     * The two placeholders are bound in order, url first and then path, so a row matches only when
     * both agree.
     */
    public static final String DOWNLOADS_URL_PATH_SELECTION = DOWNLOAD_URL_COLUMN + " = ? AND " + DOWNLOAD_PATH_COLUMN + " = ?";

    // Response header names are matched with the server's exact spelling.
    public static final String HEADER_RANGE = "Range";
    public static final String HEADER_CONTENT_RANGE = "Content-Range";
    public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
    public static final String HEADER_ETAG = "ETag";
    /**
     * Joined with HEADER_RANGE into a value such as bytes=1000-1999, where both ends are
     * inclusive.
     */
    public static final String RANGE_UNIT = "bytes";

    public static final String TEMP_FILE_SUFFIX = ".tmp";
    /**
     * "rw" is the RandomAccessFile mode that opens for reading and writing and creates the file if
     * it is missing.
     */
    public static final String FILE_ACCESS_MODE = "rw";

    // Sent on a reconnect or resume; no compressed encoding, so byte ranges count file bytes.
    public static final String HEADER_ACCEPT = "Accept";
    public static final String ACCEPT_VALUE = "*/*";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String ACCEPT_LANGUAGE_VALUE = "en-US,en;q=0.8";
    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public static final String ACCEPT_CHARSET_VALUE = "utf-8";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String USER_AGENT_VALUE = "Mozilla/5.0 (Linux; Android)";
    public static final String HEADER_CONNECTION = "Connection";
    /**
     * Keep-Alive asks the server to hold the connection open for reuse.
     */
    public static final String CONNECTION_VALUE = "Keep-Alive";

    private AppConstants() {
    }
}
