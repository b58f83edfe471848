package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Client details for a request. toJson() returns a flat object without a wrapping key, unlike
 * DeviceInfo.
 */
public class ClientInfo implements JsonRecord {
	public int retries = 3;
	public String sdkVersion = Build.VERSION.SDK;
	public String language;
	public String product = Build.PRODUCT;
	public String androidId;
	public String deviceId;
	public String versionName;
	public int versionCode;
	public double longitude;
	public double latitude;
	public String subscriberId;
	public String bundleId;
	public String carrier;
	public String userAgent;
	public String network;
	public int densityDpi;
	public int widthPixels;
	public int heightPixels;
	public int connectionType;
	public boolean rooted;
	public String locale;

	/**
	 * Static, so parse() key "u" changes the value that every instance's toJson() writes.
	 */
	private static String sdkVersionOverride = DeviceInfo.VERSION;
	
	/**
	 * Needs telephony and window services to be available. latitude, longitude and rooted are
	 * always reset here, to 0, 0 and false.
	 */
	public ClientInfo(Context context) {
		bundleId = context.getPackageName();
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		androidId = DisplayUtil.getUniqueId(context);

		// -- display
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);

		densityDpi = metrics.densityDpi;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;

		// -- version
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// --- ignore
		}

		// -- locale
		locale = DisplayUtil.getPackageLocale(context, packageManager);
		// Logs the resolved locale at debug level.
		Log.d(Constants.LOG_TAG, Constants.LOCALE_LABEL + ":" + locale);
		
		// -- subscriber/user-agent
		subscriberId = DisplayUtil.getSubscriberId(context);
		userAgent = DisplayUtil.getUserAgent(context);

		if (userAgent == null) {
			userAgent = Constants.DEFAULT_USER_AGENT;
		}
		
		// -- geo-location
		latitude = 0;
		longitude = 0;
		
		rooted = false;
		
		connectionType = DisplayUtil.getConnectionType(context);
	}

	@Override
	public String getKey() {
		return "a";
	}

	@Override
	public void parse(JSONObject model) {
		if (model != null) {
			try {
				sdkVersion = model.isNull("a") ? null : model.getString("a");
				product = model.isNull("b") ? null : model.getString("b");
				androidId = model.isNull("c") ? null : model.getString("c");
				deviceId = model.isNull("d") ? null : model.getString("d");
				versionName = model.isNull("e") ? null : model.getString("e");
				versionCode = model.isNull("f") ? 0 : model.getInt("f");

				densityDpi = model.isNull("g") ? 0 : model.getInt("g");
				widthPixels = model.isNull("h") ? 0 : model.getInt("h");
				heightPixels = model.isNull("i") ? 0 : model.getInt("i");
				// Key "j" holds longitude and "k" holds latitude, the reverse of DeviceInfo's key
				// order.
				longitude = model.isNull("j") ? 0 : model.getDouble("j");
				latitude = model.isNull("k") ? 0 : model.getDouble("k");

				language = model.isNull("l") ? null : model.getString("l");
				userAgent = model.isNull("m") ? null : model.getString("m");
				locale = model.isNull("n") ? null : model.getString("n");
				subscriberId = model.isNull("o") ? null : model.getString("o");
				rooted = model.isNull("p") ? false : model.getBoolean("p");
				bundleId = model.isNull("q") ? null : model.getString("q");

				carrier = model.isNull("r") ? null : model.getString("r");
				connectionType = model.isNull("s") ? 100008 : model.getInt("s");
				network = model.isNull("t") ? null : model.getString("t");
				sdkVersionOverride = model.isNull("u") ? null : model.getString("u");
				// An absent "v" sets retries to 0, not the initial 3.
				retries = model.isNull("v") ? 0 : model.getInt("v");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null if any put fails. Null string fields are omitted from the object.
	 */
	public JSONObject toJson() {
		JSONObject model = null;

		try {
			model = new JSONObject();
			
			model.put("a", sdkVersion);
			model.put("b", product);
			model.put("c", androidId);
			model.put("d", deviceId);
			model.put("e", versionName);
			model.put("f", versionCode);

			model.put("g", densityDpi);
			model.put("h", widthPixels);
			model.put("i", heightPixels);
			model.put("j", longitude);
			model.put("k", latitude);

			model.put("l", language);
			model.put("m", userAgent);
			model.put("n", locale);
			model.put("o", subscriberId);
			model.put("p", rooted);
			model.put("q", bundleId);

			model.put("r", carrier);
			model.put("s", connectionType);
			model.put("t", network);
			model.put("u", sdkVersionOverride);
			model.put("v", retries);
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}

	@Override
	public String toString() {
		return "";
	}
}
