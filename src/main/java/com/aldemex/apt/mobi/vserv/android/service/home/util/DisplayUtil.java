/*
 * Static helpers for the offers feature. The offer store and the pending store are
 * SharedPreferences files holding offers as delimited strings, keyed by slot id and by package
 * name respectively; the session token has a file of its own. Grid items are cached in memory by
 * slot id so findConfig can look them up. Downloads go through download3: startDownload builds a
 * resumable DownloadTask with a DownloadNotifier, and resumeAll reattaches notifiers to stored
 * tasks after a restart.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdItem;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ClientInfo;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.DownloadNotifier;
import com.aldemex.apt.mobi.vserv.android.service.home.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the offers part: the offer store (each offer kept as its delimited string, keyed by
 * slot id), the session token, device facts, an offer's files and downloads.
 */
public final class DisplayUtil
{
	// grid items made by toPreviewItem, by slot id, for findConfig
	private static final Map previewItems = new HashMap();

	/**
	 * Splits on sep taken literally, keeping empty fields; null gives null.
	 */
	public static String[] split(String s, String sep)
	{
		// Pattern.quote makes "." or "|" literal. The -1 limit keeps empty fields, so "a;;b" gives
		// ["a", "", "b"] and "a;" gives ["a", ""].
		return s == null ? null : s.split(Pattern.quote(sep), -1);
	}

	public static String getServerUrl(Context context, String path)
	{
		try
		{
			// The manifest's server_base_url meta-data is joined to path with no separator added,
			// so the base must end where path begins. An unknown package gives null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(Constants.SERVER_BASE_URL_KEY) + path;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Links in the server's answers may be relative to server_base_url; a ";"-joined list is
	 * resolved link by link.
	 */
	public static String resolve(Context context, String links)
	{
		// Null and empty input are returned as they are.
		if (links == null || links.length() == 0)
		{
			return links;
		}
		StringBuilder result = new StringBuilder();
		try
		{
			// new URL(base, link) keeps absolute links and resolves relative ones against the
			// base. MalformedURLException is an IOException, so one bad link returns the whole
			// input unchanged.
			URL base = new URL(getServerUrl(context, ""));
			for (String link : split(links, ";"))
			{
				// The ";" separator is written only between resolved links, never before the
				// first.
				result.append(result.length() > 0 ? ";" : "").append(new URL(base, link));
			}
		}
		catch (IOException e)
		{
			return links;
		}
		return result.toString();
	}

	// --- device facts

	public static String getUniqueId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSubscriberId(Context context)
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	private static NetworkInfo activeNetwork(Context context)
	{
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * ConnectivityManager's type of the active network, -1 without one.
	 */
	public static int getConnectionType(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		// The type is one of ConnectivityManager's TYPE_ constants.
		return info == null ? -1 : info.getType();
	}

	public static String getPackageLocale(Context context, PackageManager packageManager)
	{
		return context.getResources().getConfiguration().locale.toString();
	}

	public static String getLocale(Context context)
	{
		return Locale.getDefault().toString();
	}

	public static String getUserAgent(Context context)
	{
		return System.getProperty("http.agent");
	}

	public static String getNetworkType(Context context)
	{
		return NetworkUtils.getNetworkTypeName(context);
	}

	public static boolean isConnected(Context context, String networkType)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static int getOrientation(Context context)
	{
		return context.getResources().getConfiguration().orientation;
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context context, int dp)
	{
		// Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5, which truncates to 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// --- session token

	public static String getSessionToken(Context context)
	{
		return prefs(context, Constants.SESSION_PREFS).getString(Constants.SESSION_TOKEN_KEY, "");
	}

	public static void saveSessionToken(Context context, String token)
	{
		// commit writes synchronously, so the token is on disk before the next request reads it.
		prefs(context, Constants.SESSION_PREFS).edit().putString(Constants.SESSION_TOKEN_KEY, token).commit();
	}

	/**
	 * Clears the stored token unless a newer one replaced the token that failed.
	 */
	public static void resetSessionToken(Context context, String token)
	{
		// Compare-and-remove: a failure reported for an old token cannot erase a token that a
		// later sync stored.
		if (getSessionToken(context).equals(token))
		{
			prefs(context, Constants.SESSION_PREFS).edit().remove(Constants.SESSION_TOKEN_KEY).commit();
		}
	}

	// --- offer store

	private static SharedPreferences prefs(Context context, String name)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static List<AdConfig> storedOffers(Context context)
	{
		List<AdConfig> offers = new ArrayList<AdConfig>();
		// Every value in the offer store is parsed; strings that parseDelimited rejects are
		// skipped.
		for (Object value : prefs(context, Constants.OFFER_PREFS).getAll().values())
		{
			AdConfig offer = new AdConfig();
			if (offer.parseDelimited((String) value))
			{
				offers.add(offer);
			}
		}
		return offers;
	}

	public static void saveOffer(Context context, AdConfig offer)
	{
		// The key is the slot id as text, so saving an offer replaces any stored offer with the
		// same slot.
		prefs(context, Constants.OFFER_PREFS).edit().putString("" + offer.slotId, offer.toDelimitedString()).commit();
	}

	public static void update(Context context, AdConfig offer)
	{
		saveOffer(context, offer);
	}

	public static void reload(Context context, AdConfig offer)
	{
		// Only the installed flag is refreshed; nothing is read from the store.
		offer.installed = isAppInstalled(context, offer.packageName);
	}

	/**
	 * The stored pushed offer for the app package, or null.
	 */
	public static AdConfig findByPackage(Context context, String pkg)
	{
		// Only pushed offers (type 1) match. With several matches, the first in the map's
		// iteration order wins.
		for (AdConfig offer : storedOffers(context))
		{
			if (offer.offerType == 1 && pkg.equals(offer.packageName))
			{
				return offer;
			}
		}
		return null;
	}

	/**
	 * The stored offer whose download URL is url, or null.
	 */
	public static AdConfig findByUrl(Context context, String url)
	{
		for (AdConfig offer : storedOffers(context))
		{
			if (url.equals(offer.url))
			{
				return offer;
			}
		}
		return null;
	}

	/**
	 * A list offer whose download started and whose install is awaited, or null.
	 */
	public static AdConfig findPending(Context context, String pkg)
	{
		AdConfig offer = new AdConfig();
		// The offer is returned only when parseDelimited accepts the string stored under the
		// package name.
		return offer.parseDelimited(prefs(context, Constants.PENDING_PREFS).getString(pkg, null)) ? offer : null;
	}

	public static void clearPending(Context context, AdConfig offer)
	{
		prefs(context, Constants.PENDING_PREFS).edit().remove(offer.packageName).commit();
	}

	/**
	 * The stored offers' events (those with an event) and the client's facts.
	 */
	public static String getSyncPayload(Context context)
	{
		// Builds {"a": client facts, "b": [events]}. For example, slot 12 with event 3 adds
		// {"a":12,"b":3}; offers whose event is -1 are left out.
		JSONObject payload = new JSONObject();
		JSONArray events = new JSONArray();
		try
		{
			for (AdConfig offer : storedOffers(context))
			{
				if (offer.event != -1)
				{
					events.put(new JSONObject().put("a", offer.slotId).put("b", offer.event));
				}
			}
			payload.put("a", new ClientInfo(context).toJson()).put("b", events);
		}
		catch (Exception e)
		{
			// On an exception, whatever was built so far is returned.
			e.printStackTrace();
		}
		return payload.toString();
	}

	/**
	 * A related offer as the grid shows it: slot id, icon URL, name and second line; and, for its
	 * detail screen and download, its APK link and its package (AdItem key "p").
	 */
	public static AdConfig toPreviewItem(AdItem item)
	{
		AdConfig offer = new AdConfig();
		// A non-numeric id throws NumberFormatException to the caller.
		offer.slotId = Integer.parseInt(item.id);
		offer.iconUrl = item.imageUrl;
		offer.appName = item.title;
		// The second line of the grid item is kept in the date field.
		offer.date = item.description;
		offer.url = item.url;
		offer.packageName = item.packageName;
		// The cache never shrinks; a later item with the same id replaces the earlier one.
		previewItems.put("" + offer.slotId, offer);
		return offer;
	}

	public static AdConfig findConfig(Context context, String id, boolean stored)
	{
		// This looks only in the cache filled by toPreviewItem, so an id that was never seen gives
		// null.
		return (AdConfig) previewItems.get(id);
	}

	// --- apps

	public static Intent launchIntent(Context context, String pkg, PackageManager packageManager)
	{
		// Null when the package is missing or has no launcher activity.
		Intent intent = packageManager.getLaunchIntentForPackage(pkg);
		if (intent != null)
		{
			// NEW_TASK lets a service or application context start the intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static void launchApp(Context context, String pkg)
	{
		Intent intent = launchIntent(context, pkg, context.getPackageManager());
		if (intent != null)
		{
			context.startActivity(intent);
		}
	}

	public static boolean isAppInstalled(Context context, String pkg)
	{
		try
		{
			// Only the lookup matters; NameNotFoundException means the package is not installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static Intent installIntent(File apk)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type routes the intent to the package installer.
		intent.setDataAndType(Uri.fromFile(apk), Constants.APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installApp(Context context, String path, String pkg)
	{
		context.startActivity(installIntent(new File(path)));
	}

	/**
	 * The service declared in this app's manifest that is base or extends it; base if none is.
	 */
	public static Class findServiceClass(Context context, Class base)
	{
		try
		{
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES).services;
			// services is null when the manifest declares none. The first class assignable to
			// base, in manifest order, is returned.
			for (int i = 0; services != null && i < services.length; i++)
			{
				Class service = Class.forName(services[i].name);
				if (base.isAssignableFrom(service))
				{
					return service;
				}
			}
		}
		catch (Exception e)
		{
			// A declared class that cannot be loaded ends the search, and base is returned.
			e.printStackTrace();
		}
		return base;
	}

	// --- files and downloads

	public static File getOfferFile(Context context, String name, int slotId)
	{
		// For example, slot 7 and "icon.img" give <external storage>/offers/7/icon.img; mkdirs
		// creates the folder on every call.
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_FOLDER + "/" + slotId);
		dir.mkdirs();
		return new File(dir, name);
	}

	public static File imagePath(Context context, String name, int slotId)
	{
		return getOfferFile(context, name, slotId);
	}

	public static String getDownloadFileName(AdConfig offer)
	{
		// The APK is named after the offer's package, as in "<package>.apk".
		return offer.packageName + Constants.APK_SUFFIX;
	}

	/**
	 * Starts the resumable download of the offer's APK; a list offer is remembered until its
	 * package is installed.
	 */
	public static void startDownload(Context context, AdConfig offer)
	{
		// Mode 1 makes restarts continue the temp file with a Range request.
		DownloadTask task = new DownloadTask(offer.url,
				getOfferFile(context, getDownloadFileName(offer), offer.slotId), 1);
		// Pushed offers are left out of the pending store; findByPackage finds them in the offer
		// store instead.
		if (offer.offerType != 1)
		{
			prefs(context, Constants.PENDING_PREFS).edit().putString(offer.packageName, offer.toDelimitedString()).commit();
		}
		// A null handler puts the notifier in status-bar mode.
		NetworkUtils.submitRequest(context, task, new DownloadNotifier(context, offer, null));
	}

	/**
	 * Restarts the interrupted resumable downloads.
	 */
	public static void resumeAll(Context context)
	{
		for (Object entry : DownloadManager.getInstance(context).getEntries())
		{
			DownloadTask task = (DownloadTask) entry;
			// Mode 0 tasks cannot continue a partial file and are left alone.
			if (task.getMode() != 0)
			{
				AdConfig offer = findByUrl(context, task.getUrl());
				if (offer != null)
				{
					// The listener is set before the restart, so the first status change already
					// reaches the notifier; tasks with no stored offer restart with no new
					// listener.
					task.setListener(new DownloadNotifier(context, offer, null));
				}
				// This acts only on paused (3) or failed (5) tasks and resets their retry count.
				task.restartAfterFailure();
			}
		}
	}

	public static void downloadFile(String url, String path) throws IOException
	{
		InputStream in = new URL(url).openStream();
		try
		{
			// copy closes the file stream, and the finally block closes the connection stream,
			// even when copying fails.
			copy(in, new FileOutputStream(path));
		}
		finally
		{
			in.close();
		}
	}

	public static String readText(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The bytes are decoded as UTF-8 once the whole stream has been read.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			// Only the output is closed here; callers close their input streams themselves.
			out.close();
		}
	}

	private DisplayUtil()
	{
	}
}
