/*
 * Holds process-wide static state filled by init from the package manager: installed package names
 * and launcher activities. A set of finished names is also kept. getFileName maps a download url
 * to a stable file name, so a later download of the same url finds the earlier file.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed packages and launcher activities the grid shows, the packages installed through
 * the kiosk, and the file names of downloads.
 */
public final class FileNameUtil {

	/** Set by init, even when reading the packages fails, so init runs once. */
	public static Object cache = null;
	public static Set installedPackages = new HashSet();
	public static List launchers = new ArrayList();
	public static Set finishedNames = new HashSet();

	public static void init(Context context) {
		cache = context.getApplicationContext();
		try {
			PackageManager pm = context.getPackageManager();
			for (Object info : pm.getInstalledPackages(0)) {
				// Names are only added, never cleared.
				installedPackages.add(((PackageInfo) info).packageName);
			}
			Intent main = new Intent(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			// The list is replaced whole with ResolveInfo entries, which AppListTask casts each
			// element to.
			launchers = pm.queryIntentActivities(main, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The MD5 of the url in hex, plus ".apk": the same url always gives the same name.
	 */
	public static String getFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes and signum 1 keeps it positive; %032x pads back
			// to the full 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest)) + ".apk";
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable; hashCode may be negative, giving names
			// like "-123.apk".
			return String.valueOf(url.hashCode()) + ".apk";
		}
	}

	private FileNameUtil() {
	}
}
