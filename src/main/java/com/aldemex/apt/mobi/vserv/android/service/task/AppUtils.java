/*
 * Static helpers for the kiosk. They read the server base url from the manifest's meta-data and
 * classify the current network, including the operator APNs that go through a proxy. Others show
 * toasts, open urls, and build launch and install intents. Downloaded APKs are checked and placed
 * under external storage. Offline reports are queued in SharedPreferences. savePendingReport and
 * takePendingReports are synchronized on the class, so an append cannot interleave with a take and
 * lose a line.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import static com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.PRIMARY_PROXY_APN_1;
import static com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.PRIMARY_PROXY_APN_2;
import static com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.PRIMARY_PROXY_APN_3;
import static com.aldemex.apt.mobi.vserv.android.service.home.util.Constants.PRIMARY_PROXY_APN_4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;

import java.io.File;

public final class AppUtils {

	/**
	 * The manifest's server_base_url; the kiosk's paths are below it.
	 */
	public static String getServerUrl(Context context) throws PackageManager.NameNotFoundException {
		// Read on every call; nothing is cached.
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("server_base_url");
	}

	/** The active network when it is connected, else null. */
	public static NetworkInfo getNetworkInfo(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that exists but is not connected yet, such as one still connecting, counts as
		// offline.
		return info != null && info.isConnected() ? info : null;
	}

	/** The APN of a mobile network, else the network's type name; null when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		if (info == null) {
			return null;
		}
		// For a mobile connection the extra info is the APN name, which usesProxy compares; other
		// networks fall back to the type name, such as "WIFI".
		return info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
	}

	/** True on an operator WAP APN, whose traffic goes through its gateway. */
	public static boolean usesProxy(Context context) {
		String apn = getNetworkType(context);
		// equals is called on the constants, so a null apn while offline gives false rather than
		// throwing.
		return PRIMARY_PROXY_APN_1.equals(apn) || PRIMARY_PROXY_APN_2.equals(apn)
				|| PRIMARY_PROXY_APN_3.equals(apn) || PRIMARY_PROXY_APN_4.equals(apn)
				|| Constants.ALT_PROXY_NETWORK.equals(apn);
	}

	public static void showToast(String text) {
		// The held activity is the toast's context, so this needs ActivityHolder to have one.
		Toast.makeText(ActivityHolder.getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showNetworkError(Context context) {
		Toast.makeText(context, Constants.NO_NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
	}

	/** Opens url (a path below the server's base url, or a full url) in the app that views it. */
	public static void openUrl(Context context, String url) {
		try {
			// A url containing "://" is used as is, otherwise it is appended to the base url, so
			// "kiosk/store.html" becomes base + "kiosk/store.html". Any failure, including no app
			// to view it, is only printed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : getServerUrl(context) + url));
			// NEW_TASK lets this start an activity from an application or service context, not
			// only from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The package's launch intent, or an empty one, never null. */
	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		return intent != null ? intent : new Intent();
	}

	/**
	 * The installer's intent for apk; with startNow it is also started at once.
	 */
	public static Intent getInstallIntent(Context context, File apk, boolean startNow) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type on a file Uri makes the system installer handle the intent.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startNow) {
			context.startActivity(intent);
		}
		return intent;
	}

	/** A downloaded APK that the package manager can read. */
	public static boolean checkFile(Context context, String path) {
		// getPackageArchiveInfo returns null for a truncated or non-APK file, so a partial
		// download fails the check.
		return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/** The offer's folder, without a trailing "/". */
	public static String getDownloadDir(int groupId) {
		// For group 7 this gives "<external storage>/kiosk/7".
		return Environment.getExternalStorageDirectory() + "/" + Constants.DOWNLOAD_DIR + groupId;
	}

	public static void removeFile(String fileName, Context context, int groupId) {
		new File(getDownloadDir(groupId), fileName).delete();
	}

	/** Keeps an "id,status" report made offline; DownloadManager.sendPending sends it. */
	public static synchronized void savePendingReport(Context context, String report) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String pending = prefs.getString(Constants.PENDING_REPORTS, "");
		// Each report ends in "\n", so the stored value is a newline-separated list; commit writes
		// before the lock is released.
		prefs.edit().putString(Constants.PENDING_REPORTS, pending + report + "\n").commit();
	}

	/** The reports kept offline, removed from the store. */
	public static synchronized String[] takePendingReports(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String pending = prefs.getString(Constants.PENDING_REPORTS, "");
		// The key is removed before the reports are returned, so reports the caller then fails to
		// send are not put back here.
		prefs.edit().remove(Constants.PENDING_REPORTS).commit();
		// An empty store gives an empty array rather than {""}, and split drops the empty string
		// after the last newline.
		return pending.length() == 0 ? new String[0] : pending.split("\n");
	}

	private AppUtils() {
	}
}
