/*
 * Compile-time strings shared by the kiosk code. The SQL statements are assembled from the table
 * and column names, so renaming a column changes both the queries and the DownloadService extras
 * that reuse those names. The proxy values are aliases of those in home.util, so both network
 * layers compare the same strings.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

/**
 * Values of the kiosk part: its folders, texts, server paths, the download tables and their SQL,
 * and the HTTP headers a download sends.
 */
public final class Constants {

	// Icons and APKs go to <external storage>/DOWNLOAD_DIR<offer id>/; the icon is ICON_DIR+ICON_FILE there.
	public static final String DOWNLOAD_DIR = "kiosk/";
	/**
	 * Both folder values end in "/" so they can be joined directly with what follows.
	 */
	public static final String ICON_DIR = "icon/";
	public static final String ICON_FILE = "icon.png";

	public static final String HEADER_TITLE = "Apps";
	public static final String NO_NETWORK_MESSAGE = "No network connection";
	public static final String DOWNLOADING_NOTICE = "Downloading";
	public static final String COMPLETED_NOTICE = "Installed, tap to open";
	public static final String DOWNLOAD_DONE_NOTICE = "Downloaded, tap to install";

	// Paths below the manifest's server_base_url.
	public static final String APP_LIST_PATH = "kiosk/apps";
	public static final String REPORT_PATH = "kiosk/report";
	public static final String STORE_URL = "kiosk/store.html";
	public static final String APPS_KEY = "apps";

	// Offline reports, kept as "id,status" lines until the network is back.
	public static final String PREFS_NAME = "kiosk";
	public static final String PENDING_REPORTS = "pending_reports";

	// Downloads in progress (one row a part) and, in table "f", downloaded APKs not yet installed.
	public static final String DB_NAME = "kiosk_downloads.db";
	public static final String TABLE_DOWNLOADING = "downloading";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_PART_ID = "part_id";
	public static final String COLUMN_PROGRESS = "progress";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_TAG = "tag";
	/**
	 * Takes the url as its one parameter and returns one row per part, part id first, then
	 * progress.
	 */
	public static final String QUERY_PROGRESS = "SELECT " + COLUMN_PART_ID + ", " + COLUMN_PROGRESS + " FROM "
			+ TABLE_DOWNLOADING + " WHERE " + COLUMN_URL + "=?";
	/**
	 * Parameters bind in order: the new progress, the url, then the part id.
	 */
	public static final String UPDATE_PROGRESS = "UPDATE " + TABLE_DOWNLOADING + " SET " + COLUMN_PROGRESS + "=? WHERE "
			+ COLUMN_URL + "=? AND " + COLUMN_PART_ID + "=?";
	public static final String INSERT_PREFIX = "INSERT INTO";
	/**
	 * Six placeholders, one for each column the caller lists before it.
	 */
	public static final String VALUES_SUFFIX = ") VALUES (?,?,?,?,?,?)";
	public static final String SELECT_FROM = "SELECT * FROM";
	public static final String DELETE_FROM = "DELETE FROM";
	public static final String WHERE = "WHERE";

	// Extras of DownloadService; the tag and group id go under their column names, and the title
	// key also names the title column in DownloadRecords.notifyCompleted.
	public static final String MODE_KEY = "mode";
	public static final String URL_KEY = "url";
	/**
	 * The same string as COLUMN_TITLE, so the extra key and the column name cannot drift apart.
	 */
	public static final String TITLE_KEY = COLUMN_TITLE;

	// Operator WAP gateways, port 80, as the network layer in home/ uses them.
	public static final String PROXY_HOST = com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.PRIMARY_PROXY_HOST;
	public static final String ALT_PROXY_HOST = com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.SECONDARY_PROXY_HOST;
	public static final String ALT_PROXY_NETWORK = com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.SECONDARY_PROXY_APN;

	public static final String REQUEST_METHOD = "GET";
	public static final String ACCEPT_HEADER = "Accept";
	public static final String ACCEPT_VALUE = "*/*";
	public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
	public static final String ACCEPT_LANGUAGE_VALUE = "en-US,en;q=0.8";
	public static final String REFERER_HEADER = "Referer";
	public static final String CHARSET_HEADER = "Charset";
	public static final String CHARSET_VALUE = "UTF-8";
	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String USER_AGENT_VALUE = "Mozilla/5.0 (Linux; Android)";
	public static final String CONNECTION_HEADER = "Connection";
	public static final String CONNECTION_VALUE = "Keep-Alive";
	/**
	 * In HTTP a Range value has the form unit=start-end, for example "bytes=0-1023".
	 */
	public static final String RANGE_HEADER = "Range";
	public static final String RANGE_UNIT = "bytes";
	/**
	 * A RandomAccessFile mode: reads and writes, with content changes written to the device
	 * synchronously.
	 */
	public static final String FILE_MODE = "rwd";

	private Constants() {
	}
}
