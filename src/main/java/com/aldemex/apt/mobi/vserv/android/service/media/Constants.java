/*
 * Holds every literal of the app-list part. The SQL fragments are concatenated by the database
 * helpers into statements on the single offer_parts table, whose rows hold download progress per
 * url segment. The same column names double as intent extra keys when CacheService is restarted
 * for a stored download. The rest are HTTP header pairs sent on downloads, prefs names,
 * user-visible texts, log tags, JSON keys and endpoint paths.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

/**
 * Names and values of the app-list part (applist/, download/, model/): its table and the SQL
 * words its helpers join, the HTTP headers of a download, prefs, texts, JSON keys and endpoints.
 */
public final class Constants {

    // Its own database file: the other parts keep theirs under other names and versions.
    public static final String DB_NAME = "applist.db";
    public static final String TABLE_NAME = "offer_parts";
    /**
     * Word fragments carry no surrounding spaces, so whoever joins them supplies the separators.
     */
    public static final String CREATE_TABLE = "CREATE TABLE";
    public static final String TABLE_OPEN = " (";
    // DatabaseHelper joins the next column name straight after it, so it ends in a comma.
    public static final String TYPE_INTEGER = "INTEGER,";
    /**
     * Unlike TYPE_INTEGER, it has no trailing comma.
     */
    public static final String TYPE_TEXT = "TEXT";
    /**
     * IF EXISTS makes dropping a table that was never created a no-op instead of an SQL error.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS";

    // The table's six columns: a url's segment, the offer type, the url, the name shown, the
    // segment's bytes done and the prefs key of the result.
    public static final String COLUMN_SEGMENT = "part";
    /**
     * CacheService also reads this name as the intent extra holding the offer type, defaulting to
     * 0.
     */
    public static final String COLUMN_TYPE = "otype";
    public static final String COLUMN_KEY = "url";
    /**
     * CacheService also reads this name as the intent extra holding the displayed name.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_BYTES = "done";
    public static final String COLUMN_PREF_KEY = "pref";

    /**
     * Followed by the table and its column list. VALUES_CLAUSE then supplies one placeholder for
     * each of the six columns, so adding a column means adding a placeholder there too.
     */
    public static final String INSERT_INTO = "INSERT INTO";
    // Closes the column list that insertRecords opens.
    public static final String VALUES_CLAUSE = ") VALUES(?,?,?,?,?,?)";
    public static final String SELECT_ALL_FROM = "SELECT * FROM";
    public static final String DELETE_FROM = "DELETE FROM";
    /**
     * Unlike SELECT_PAIRS_BY_KEY, these fragments need the condition and the spaces added by the
     * caller.
     */
    public static final String WHERE = "WHERE";
    // Segment index and its bytes for one url.
    public static final String SELECT_PAIRS_BY_KEY = "SELECT " + COLUMN_SEGMENT + "," + COLUMN_BYTES + " FROM "
            + TABLE_NAME + " WHERE " + COLUMN_KEY + "=?";
    // Bound {bytes, url, segment}: updates the segment's stored row.
    public static final String UPDATE_PROGRESS = "UPDATE " + TABLE_NAME + " SET " + COLUMN_BYTES + "=? WHERE "
            + COLUMN_KEY + "=? AND " + COLUMN_SEGMENT + "=?";

    // Extras of the CacheService intents that resume a stored download.
    public static final String EXTRA_MODE = "applist_status";
    /**
     * CacheService tests for this extra alone to tell a download restart from a normal start, so
     * it must be present whenever the other EXTRA_ values are used.
     */
    public static final String EXTRA_KEY = "applist_url";
    /**
     * The MODE extra defaults to 1 in CacheService when it is absent.
     */
    public static final String EXTRA_PREF_KEY = "applist_pref";

    // Download requests; no compressed encoding, so Content-Length counts the file's bytes.
    public static final String REQUEST_METHOD = "GET";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String VALUE_ACCEPT = "*/*";
    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String VALUE_ACCEPT_LANGUAGE = "en-US,en;q=0.8";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String VALUE_ACCEPT_ENCODING = "identity";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String VALUE_USER_AGENT = "Mozilla/5.0 (Linux; Android)";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String VALUE_CONNECTION = "Keep-Alive";
    public static final String HEADER_REFERER = "Referer";
    /**
     * Together with RANGE_UNIT, this lets a request ask for bytes past those already done, as HTTP
     * range requests allow. The server may still answer with the whole file.
     */
    public static final String HEADER_RANGE = "Range";
    public static final String RANGE_UNIT = "bytes";
    /**
     * As a RandomAccessFile mode, "rw" opens for reading and writing and creates the file when it
     * is absent.
     */
    public static final String FILE_MODE = "rw";
    // One character: FileDownloader strips exactly one to get the final name.
    public static final String TEMP_SUFFIX = "s";
    public static final String DEFAULT_FILE_NAME = "applist.dat";

    public static final String PREFS_NAME = "applist_prefs";
    /**
     * Stores the icon's y in px. AppUtils keeps no x, since the icon always sits on an edge.
     */
    public static final String KEY_ICON_POSITION = "applist_icon_y";

    public static final String NOTIFICATION_TITLE = "Downloading";
    public static final String NOTIFICATION_DONE_TITLE = "Download complete";
    public static final String NO_NETWORK_MESSAGE = "No network connection";
    /**
     * Shown with the two button texts below, in the dialog that asks whether to hide the edge
     * icon.
     */
    public static final String CONFIRM_MESSAGE = "Hide icon?";
    public static final String CONFIRM_POSITIVE_TEXT = "Yes";
    public static final String CONFIRM_NEGATIVE_TEXT = "No";
    public static final String UNKNOWN_VALUE = "unknown";
    public static final String LOG_TAG = "applist";
    /**
     * CacheService logs the server's error object as this prefix followed by the error's string
     * form, under LOG_TAG.
     */
    public static final String LOG_PREFIX = "status ";
    public static final String CONFIG_KEY_PREFIX = "applist_";

    // JSON keys of the models and of the server's envelope.
    public static final String KEY_B = "b";
    public static final String KEY_C = "c";
    public static final String KEY_D = "d";
    public static final String KEY_E = "e";
    public static final String KEY_F = "f";
    public static final String KEY_G = "g";
    public static final String KEY_H = "h";
    public static final String KEY_I = "i";
    public static final String KEY_J = "j";
    public static final String KEY_K = "k";
    public static final String KEY_L = "l";
    public static final String KEY_M = "m";
    public static final String KEY_N = "n";
    public static final String KEY_O = "o";
    public static final String KEY_P = "p";
    public static final String KEY_Q = "q";
    public static final String KEY_R = "r";
    public static final String KEY_S = "s";
    public static final String KEY_T = "t";
    public static final String KEY_U = "u";
    public static final String KEY_V = "v";
    public static final String KEY_W = "w";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";

    // Endpoints below the manifest's server_base_url.
    public static final String OFFERS_PATH = "applist/offers";
    /**
     * Joined to the server base by the same NetworkUtils.serverUrl call that CacheService uses for
     * OFFERS_PATH.
     */
    public static final String STATUS_PATH = "applist/status";

    private Constants() {
    }
}
