/*
 * Static helpers for the app-list part, grouped by what they touch: connectivity, the saved icon
 * position in private prefs, manifest lookups, plain HTTP fetches into memory, the cache or a
 * file, the per-type download folders, APK checks and the install intent, and device details such
 * as Android id, locale and last location. The folder helpers depend on StoragePaths.appDir, which
 * CacheService sets in onCreate, so they give usable paths only after the service has been
 * created. Nothing here keeps state apart from the prefs file and ResourceLoader.bitmapCache.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.aldemex.apt.mobi.vserv.android.service.download.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Helpers of the app-list part: network, prefs, files, components and device details.
 */
public final class AppUtils {

    /**
     * The connected network, or null when there is none.
     */
    public static Object getActiveNetwork(Context context) {
        // getActiveNetworkInfo may return an entry that exists but is still connecting. The
        // isConnected test turns that case into null as well.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static void showNoNetworkMessage(Context context) {
        Toast.makeText(context, Constants.NO_NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the icon's y in px; x is always the edge, 0.
     */
    public static void saveIconPosition(Context context, int x, int y) {
        // The x argument is ignored, and commit writes synchronously. Only one int is stored, so a
        // later call replaces the earlier y.
        prefs(context).edit().putInt(Constants.KEY_ICON_POSITION, y).commit();
    }

    /**
     * {x, y}: the saved y, or the middle of the screen before any was saved.
     */
    public static int[] getIconPosition(Context context) {
        // Example: on a screen 1920 px high with nothing saved, the result is {0, 960}. The
        // display height is read on every call even when a saved value exists.
        return new int[] { 0, prefs(context).getInt(Constants.KEY_ICON_POSITION, DisplayUtils.getDisplayMetrics(context).heightPixels / 2) };
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the prefs file readable by this app's uid only.
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The host's registered service that is base or extends it; base if there is none.
     */
    public static Class resolveServiceClass(Context context, Class base) {
        try {
            // GET_SERVICES fills only the services array. A package that declares no services
            // gives null, which resolveClass turns into base.
            return resolveClass(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services, base);
        } catch (PackageManager.NameNotFoundException e) {
            return base;
        }
    }

    /**
     * Works the same way as resolveServiceClass, but searches the manifest's activities.
     */
    public static Class resolveActivityClass(Context context, Class base) {
        try {
            return resolveClass(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities, base);
        } catch (PackageManager.NameNotFoundException e) {
            return base;
        }
    }

    /**
     * The first declared component whose class is base or a subclass of it wins, in manifest
     * order. If two components qualify, moving them in the manifest changes the result.
     */
    private static Class resolveClass(ComponentInfo[] components, Class base) {
        for (int i = 0; components != null && i < components.length; i++) {
            try {
                // Components whose class cannot be loaded are skipped rather than ending the
                // search.
                Class c = Class.forName(components[i].name);
                if (base.isAssignableFrom(c)) {
                    return c;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return base;
    }

    /**
     * The size the overlay may take: the screen's.
     */
    public static int getOverlayWidth(Context context) {
        // Both sizes come from the resources' DisplayMetrics, which follow the current
        // orientation, so width and height swap after a rotation.
        return DisplayUtils.getDisplayMetrics(context).widthPixels;
    }

    public static int getOverlayHeight(Context context) {
        return DisplayUtils.getDisplayMetrics(context).heightPixels;
    }

    public static Bitmap fetchBitmap(String url) throws IOException {
        // Opens the connection with default settings and none of the download headers in
        // Constants.
        InputStream in = new URL(url).openStream();
        try {
            // decodeStream returns null for data that is not an image, so callers get null rather
            // than an exception in that case.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Keeps the icon under the offer's id, where the list finds it.
     */
    public static void saveBitmap(int id, Bitmap bitmap) {
        // A second bitmap saved under the same id replaces the first.
        ResourceLoader.bitmapCache.put(id, bitmap);
    }

    public static void downloadFile(String url, String path) throws IOException {
        // Copies in 8 KB chunks, so memory use stays flat whatever the file size. An existing file
        // at path is overwritten from the start.
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The nested finally blocks close the file before the connection, even when a read
                // or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * One folder per offer type under the part's folder.
     */
    public static File getStorageDir(int type) {
        // Example: type 3 becomes appDir/3. When appDir is null, File with a null parent gives
        // just "3", a path relative to the process's working directory.
        return new File(StoragePaths.appDir, String.valueOf(type));
    }

    public static String getDirectoryPath(int type) {
        return getStorageDir(type).getPath();
    }

    public static void deleteFile(String name, Context context, int type) {
        // The context is unused, and the boolean from delete is dropped, so a missing file is
        // silently ignored.
        new File(getDirectoryPath(type), name).delete();
    }

    /**
     * True for a file that the package manager reads as an APK.
     */
    public static boolean verifyFile(Context context, String path) {
        // Flags 0 asks only for basic package info. A partial or corrupt download yields null, so
        // the result is false.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * The install prompt for a downloaded APK.
     */
    public static Intent createOpenIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type is what makes the system route the intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context, PackageManager pm) throws PackageManager.NameNotFoundException {
        return pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
    }

    public static String getLocale(Context context) {
        // Locale.toString gives language and country joined by an underscore, for example en_US.
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The last network location, or null without one or without the location permission.
     */
    public static Location getLastLocation(Context context) {
        try {
            // Without the location permission, getLastKnownLocation throws SecurityException. The
            // broad catch turns that, and any other failure, into null.
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * No geocoder can be reached without a Context, so the address stays unknown (null).
     */
    public static String getAddress(double longitude, double latitude) {
        return null;
    }

    public static boolean isEmulator(Context context) {
        // Matches the fingerprint, model or product strings of the stock SDK emulator images. The
        // context is unused.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk") || Build.PRODUCT.contains("sdk");
    }

    /**
     * 100008, the status the model itself takes when none is known: what the status stands for
     * is not told by the code.
     */
    public static int getStatusCode(Context context) {
        return 100008;
    }

    private AppUtils() {
    }
}
