/*
 * Takes a snapshot of the running device and app in its constructor, using Android system services
 * and the AppUtils and NetworkUtils helpers. It covers build details, identifiers, display
 * metrics, package version, locale, network type, location and an emulator flag. toJson writes
 * every field under keys KEY_B to KEY_W and parseJson reads them back under the same keys, so an
 * object written by one can be loaded by the other. getJsonKey gives the key under which that
 * object is nested in a larger message. The constructor does not fill advertisingId or carrier, so
 * they stay null unless parseJson sets them.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.aldemex.apt.mobi.vserv.android.service.sync.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

import org.json.JSONObject;

public class DeviceInfo implements JsonModel {


	public String osVersion;
	public String product;
	public String androidId;
	public String deviceId;
	public String versionName;
	public int versionCode;
	public int densityDpi;
	public int screenWidth;
	public int screenHeight;
	public double longitude;
	public double latitude;
	public String address;
	public String advertisingId;
	public String networkType;
	public String locale;
	public String packageName;
	public String appName;
	public boolean emulator;
	public String carrier;
	/**
	 * Static, so parseJson overwrites it for every instance, not just the one being parsed; JSON
	 * without it leaves it as it is.
	 */
	public static String sdkVersion = "1.0.5";
	/**
	 * This starts at 3 for a constructed object, but parseJson sets it to 0 when its key is
	 * missing.
	 */
	public int platform = 3;
	
	public int statusCode;

	// Collects build, package, device, display, locale, network and location info
	public DeviceInfo(Context ctx) {

		// Package
		packageName = ctx.getPackageName();

		// Device & Build & Hardware
		osVersion = Build.VERSION.SDK;
		product = Build.PRODUCT;
		androidId = AppUtils.getAndroidId(ctx);
		deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Package info
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			// If the package cannot be found, the empty catch leaves versionName null and
			// versionCode 0. appName is looked up in its own try, so one failure does not skip the
			// other.
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		try {
			appName = AppUtils.getAppName(ctx, pm);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Locale
		locale = AppUtils.getLocale(ctx);

		// Network type
		networkType = NetworkUtils.getActiveNetworkType(ctx);
		// When there is no active network type, the field is sent as Constants.UNKNOWN_VALUE
		// rather than null.
		if (networkType == null)
			networkType = Constants.UNKNOWN_VALUE;

		// Location
		Location location = AppUtils.getLastLocation(ctx);
		// Without a last known location, longitude and latitude stay 0.0 and address stays null.
		// Address also stays null when the lookup returns nothing.
		if (location != null) {

			longitude = location.getLongitude();
			latitude = location.getLatitude();
			String addr = AppUtils.getAddress(longitude, latitude);// convert it to address.
			if (addr != null)
				address = addr;
		}

		emulator = AppUtils.isEmulator(ctx);

		// Log any status other than the expected one
		statusCode = AppUtils.getStatusCode(ctx);
		if (statusCode != 100061) {
			Log.d(Constants.LOG_TAG, Constants.LOG_PREFIX + statusCode);
		}

	}

	/*
	 * Returns the key under which this model's JSON is stored.
	 */
	@Override
	public String getJsonKey() {

		return Constants.KEY_B;
	}

	/*
	 * Parses this model's fields from the given JSON object.
	 */
	@Override
	public void parseJson(JSONObject jb) {
		try {
			if (jb != null) {
				// An absent number reads back as 0 and an absent string as null. This matches
				// toJson, where JSONObject.put with a null value removes the key, so null strings
				// are dropped on the way out.
				osVersion = jb.isNull(Constants.KEY_B) ? null : jb.getString(Constants.KEY_B);
				product = jb.isNull(Constants.KEY_C) ? null : jb.getString(Constants.KEY_C);
				androidId = jb.isNull(Constants.KEY_D) ? null : jb.getString(Constants.KEY_D);
				deviceId = jb.isNull(Constants.KEY_E) ? null : jb.getString(Constants.KEY_E);
				versionName = jb.isNull(Constants.KEY_F) ? null : jb.getString(Constants.KEY_F);
				versionCode = jb.isNull(Constants.KEY_G) ? 0 : jb.getInt(Constants.KEY_G);
				densityDpi = jb.isNull(Constants.KEY_H) ? 0 : jb.getInt(Constants.KEY_H);
				screenWidth = jb.isNull(Constants.KEY_I) ? 0 : jb.getInt(Constants.KEY_I);
				screenHeight = jb.isNull(Constants.KEY_J) ? 0 : jb.getInt(Constants.KEY_J);
				latitude = jb.isNull(Constants.KEY_K) ? 0 : jb.getDouble(Constants.KEY_K);
				longitude = jb.isNull(Constants.KEY_L) ? 0 : jb.getDouble(Constants.KEY_L);
				address = jb.isNull(Constants.KEY_M) ? null : jb.getString(Constants.KEY_M);
				networkType = jb.isNull(Constants.KEY_N) ? null : jb.getString(Constants.KEY_N);
				appName = jb.isNull(Constants.KEY_O) ? null : jb.getString(Constants.KEY_O);
				locale = jb.isNull(Constants.KEY_P) ? null : jb.getString(Constants.KEY_P);
				emulator = jb.isNull(Constants.KEY_Q) ? false : jb.getBoolean(Constants.KEY_Q);
				packageName = jb.isNull(Constants.KEY_R) ? null : jb.getString(Constants.KEY_R);
				advertisingId = jb.isNull(Constants.KEY_S) ? null : jb.getString(Constants.KEY_S);
				// An absent status reads back as 100008, not 0.
				statusCode = jb.isNull(Constants.KEY_T) ? 100008 : jb.getInt(Constants.KEY_T);
				carrier = jb.isNull(Constants.KEY_U) ? null : jb.getString(Constants.KEY_U);
				sdkVersion = jb.isNull(Constants.KEY_V) ? sdkVersion : jb.getString(Constants.KEY_V);
				platform = jb.isNull(Constants.KEY_W) ? 0 : jb.getInt(Constants.KEY_W);
				
			}
		} catch (Exception e) {
			// Any failure, such as a value of the wrong type, stops at that field and leaves it
			// and the later ones with their previous values.
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {

		JSONObject result = new JSONObject();
		try {
			result.put(Constants.KEY_B, osVersion);
			result.put(Constants.KEY_C, product);
			result.put(Constants.KEY_D, androidId);
			result.put(Constants.KEY_E, deviceId);
			result.put(Constants.KEY_F, versionName);
			result.put(Constants.KEY_G, versionCode);
			result.put(Constants.KEY_H, densityDpi);
			result.put(Constants.KEY_I, screenWidth);
			result.put(Constants.KEY_J, screenHeight);
			// Latitude goes under KEY_K and longitude under KEY_L, the same order parseJson reads
			// them, even though the fields are declared longitude first.
			result.put(Constants.KEY_K, latitude);
			result.put(Constants.KEY_L, longitude);
			result.put(Constants.KEY_M, address);
			result.put(Constants.KEY_N, networkType);
			result.put(Constants.KEY_O, appName);
			result.put(Constants.KEY_P, locale);
			result.put(Constants.KEY_Q, emulator);
			result.put(Constants.KEY_R, packageName);
			result.put(Constants.KEY_S, advertisingId);
			result.put(Constants.KEY_T, statusCode);
			result.put(Constants.KEY_U, carrier);
			// This writes the shared static value, so every instance sends whatever the last
			// parseJson stored.
			result.put(Constants.KEY_V, sdkVersion);
			result.put(Constants.KEY_W, platform);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception makes toJson return null rather than a partly filled object, so
			// callers must handle null.
			result = null;
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		return str.toString();
	}
}
