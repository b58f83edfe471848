package com.aldemex.apt.mobi.vserv.android.service.home.util;

/**
 * Values shared by the offers part and its network layer.
 */
public final class Constants
{
	// network layer: operator WAP gateways (port 80) chosen by the active APN
	public static final String PRIMARY_PROXY_APN_1 = "cmwap";
	public static final String PRIMARY_PROXY_APN_2 = "uniwap";
	public static final String PRIMARY_PROXY_APN_3 = "3gwap";
	public static final String PRIMARY_PROXY_APN_4 = "cmwap:GSM";
	public static final String PRIMARY_PROXY_HOST = "10.0.0.172";
	public static final String SECONDARY_PROXY_APN = "ctwap";
	public static final String SECONDARY_PROXY_HOST = "10.0.0.200";
	public static final String PROXY_SCHEME = "http";
	public static final String QUERY_CHARSET = "UTF-8";
	public static final String QUEUE_NAME_PREFIX = "queue-";

	// offers: server endpoints, paths below the manifest's server_base_url
	public static final String SERVER_BASE_URL_KEY = "server_base_url";
	public static final String SYNC_PATH = "offers/sync";
	public static final String DETAILS_PATH = "offers/details/";
	public static final String EVENT_PATH = "offers/event";
	public static final String SLOT_STATE_PATH = "offers/state";

	// offers: the offer store (SharedPreferences files)
	public static final String OFFER_PREFS = "offer_store";
	public static final String PENDING_PREFS = "offer_pending";
	public static final String SESSION_PREFS = "offer_session";
	public static final String SESSION_TOKEN_KEY = "token";
	// Joins an offer's fields; occurs in no field
	public static final String SEPARATOR = "\u0001";

	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android)";
	public static final String LOG_TAG = "offers";
	public static final String LOCALE_LABEL = "locale";

	// download3's table: its own database file, apart from s/download's and download/'s
	public static final String DATABASE_NAME = "offer_downloads.db";
	public static final String TABLE_NAME = "downloads";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_DOWNLOADED = "downloaded";
	public static final String COLUMN_TOTAL = "total";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_ETAG = "etag";
	public static final String COLUMN_NETWORK = "network";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_STARTED = "started";
	public static final String SQL_CREATE = "CREATE";
	public static final String SQL_TABLE = "TABLE";
	public static final String SQL_INTEGER = "INTEGER";
	public static final String SQL_PRIMARY = "PRIMARY";
	public static final String SQL_KEY = "KEY";
	public static final String SQL_TEXT = "TEXT";
	public static final String SQL_BIGINT = "BIGINT";
	public static final String SQL_DEFAULT = "DEFAULT";
	public static final String SQL_CLOSE_PAREN = ")";
	public static final String SQL_DROP = "DROP";
	public static final String SQL_IF = "IF";
	public static final String SQL_EXISTS = "EXISTS";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";

	// Bundle keys of the offer screen's and the list's handlers
	public static final String KEY_SLOT_ID = "slot_id";
	public static final String KEY_ERROR = "error";
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_IMAGE_INDEX = "image_index";
	public static final String KEY_FILE_PATH = "file_path";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ID = "id";

	// offer screen texts
	public static final String LABEL_INSTALLED = "Open";
	public static final String LABEL_DOWNLOADED = "Install";
	public static final String LABEL_DOWNLOADING = "Downloading";
	public static final String DOWNLOADING_SUFFIX = "...";
	public static final String LABEL_DOWNLOAD_FAILED = "Download failed, retry";
	public static final String TOAST_PREFIX = "";
	public static final String TOAST_SUFFIX = ": tap Install to get it";
	public static final String SHARE_TEXT_PREFIX = "Have a look at ";
	public static final String SHARE_TEXT_SEPARATOR = ": ";
	public static final String SHARE_MIME_TYPE = "text/plain";
	public static final String SHARE_SUBJECT = "An app for you";
	public static final String SHARE_CHOOSER_TITLE = "Share with";
	public static final String NOTIFICATION_TITLE = "Installed";

	// files of an offer: <external storage>/ROOT_FOLDER/<slotId>/<name>
	public static final String ROOT_FOLDER = "offers";
	public static final String ICON_FILE_NAME = "icon.img";
	public static final String PREVIEW_FILE_NAME = "_preview.img";
	public static final String IMAGE_FILE_NAME = "list_icon.img";
	public static final String OVERLAY_IMAGE_NAME = "overlay.img";
	public static final String APK_SUFFIX = ".apk";
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	public static final String EXTRA_OFFER = "offer";

	// network events
	public static final String PACKAGE_PREFIX = "package:";
	// a download keyed with this type waits for Wi-Fi
	public static final String PREFERRED_NETWORK_TYPE = "WIFI";
	// createHttpClient: network types that go through the operator's WAP proxy
	public static final String FIRST_MOBILE_NETWORK_TYPE = "MOBILE_WAP";
	public static final String SECOND_MOBILE_NETWORK_TYPE = "mobile_wap";
	public static final String THIRD_MOBILE_NETWORK_TYPE = "WAP";
	public static final String PROXY_HOST = PRIMARY_PROXY_HOST;
	public static final String ALT_PROXY_HOST = SECONDARY_PROXY_HOST;
	public static final String ALT_PROXY_NETWORK_TYPE = SECONDARY_PROXY_APN;

	private Constants()
	{
	}
}
