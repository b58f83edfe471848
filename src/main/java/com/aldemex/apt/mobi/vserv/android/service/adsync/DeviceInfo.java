package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Device and app details, read in the constructor or from JSON. latitude, longitude, sessionId and
 * bundleId are not set by the constructor, so they start at 0 or null.
 */
class DeviceInfo implements JsonRecord {

	public String sdkVersion;
	public String product;
	public String uuid;
	public String deviceId;
	public String versionName;
	public int versionCode;
	public double latitude;
	public double longitude;
	public String sessionId;
	public String subscriberId;
	public String userAgent;
	public String packageName;
	public String bundleId;
	public int connectionType;
	public String networkType;
	public int connected;
	public int densityDpi;
	public int widthPixels;
	public int heightPixels;
	public int orientation;
	public String locale;
	
	/**
	 * Static, so parse() overwrites the value for every instance. ClientInfo copies it once, when
	 * ClientInfo's class is first initialized, and does not see later changes.
	 */
	public static String VERSION = "1.0.9";
	
	/**
	 * Needs a Context whose telephony and window services are available. Both system-service
	 * results are used without a null check.
	 */
	public DeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		uuid = DisplayUtil.getUniqueId(context);
		deviceId = tm.getDeviceId();
		subscriberId = DisplayUtil.getSubscriberId(context);
		product = Build.PRODUCT;
		sdkVersion = Build.VERSION.SDK;
		packageName = context.getPackageName();
		connectionType = DisplayUtil.getConnectionType(context);
			
		// -- display
        WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);
        
        densityDpi = metrics.densityDpi;
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        
        PackageManager packageManager = context.getPackageManager();
        try {
        	PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        	versionName = packageInfo.versionName;
        	versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	// --- ignore
        }

        locale  = DisplayUtil.getLocale(context);
        userAgent  = DisplayUtil.getUserAgent(context);
        
        if (userAgent == null) {
        	userAgent = Constants.DEFAULT_USER_AGENT;
        }
        
        networkType = DisplayUtil.getNetworkType(context);
        connected = DisplayUtil.isConnected(context, networkType) ? 1 : 0;
        orientation = DisplayUtil.getOrientation(context);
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
				uuid = model.isNull("c") ? null : model.getString("c");
				deviceId = model.isNull("d") ? null : model.getString("d");
				versionName = model.isNull("e") ? null : model.getString("e");
				versionCode = model.isNull("f") ? 0 : model.getInt("f");
				densityDpi = model.isNull("g") ? 0 : model.getInt("g");
				widthPixels = model.isNull("h") ? 0 : model.getInt("h");
				heightPixels = model.isNull("i") ? 0 : model.getInt("i");
				latitude = model.isNull("j") ? 0 : model.getDouble("j");
				longitude = model.isNull("k") ? 0 : model.getDouble("k");
				sessionId = model.isNull("l") ? null : model.getString("l");
				userAgent = model.isNull("m") ? null : model.getString("m");
				locale = model.isNull("n") ? null : model.getString("n");
				subscriberId = model.isNull("o") ? null : model.getString("o");
				packageName = model.isNull("p") ? null : model.getString("p");
				bundleId = model.isNull("q") ? null : model.getString("q");
				// Uses the same fallback that ClientInfo uses for key "s".
				connectionType = model.isNull("r") ? 100008 : model.getInt("r");
				VERSION = model.isNull("s") ? null : model.getString("s");
				networkType = model.isNull("t") ? null : model.getString("t");
				connected = model.isNull("u") ? 0 : model.getInt("u");
				orientation = model.isNull("v") ? 0 : model.getInt("v");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns {"a": {...}} wrapped under getKey(), or null if any put fails. org.json drops a key
	 * whose value is null, so null strings are left out of the object.
	 */
	public JSONObject toJson() {
		JSONObject model = new JSONObject();
		JSONObject root  = new JSONObject();
		
		try {
			model.put("a", sdkVersion);
			model.put("b", product);
			model.put("c", uuid);
			model.put("d", deviceId);
			model.put("e", versionName);
			model.put("f", versionCode);
			model.put("g", densityDpi);
			model.put("h", widthPixels);
			model.put("i", heightPixels);
			model.put("j", latitude);
			model.put("k", longitude);
			model.put("l", sessionId);
			model.put("m", userAgent);
			model.put("n", locale);
			model.put("o", subscriberId);
			model.put("p", packageName);
			model.put("q", bundleId);
			model.put("r", connectionType);

			model.put("s", VERSION);

			model.put("t", networkType);
			model.put("u", connected);
			model.put("v", orientation);
			
			root.put(getKey(), model);
		} catch (Exception e) {
			e.printStackTrace();
			root = null;
		}

		return root;
	}
	
	@Override
	public String toString() {
		return "";
	}
}
