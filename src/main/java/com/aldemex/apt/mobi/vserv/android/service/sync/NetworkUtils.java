/*
 * Wraps three platform services for the sync code: notifications with an optional percent prefix,
 * the active network's type, and HTTP requests to the ad server. serverUrl and request work as a
 * pair. Callers such as DownloadManager append a path and query to the base url from the
 * manifest's meta-data. request then sends it with ten-second connect and read timeouts and
 * returns the body decoded as UTF-8. No state is kept between calls.
 */
package com.aldemex.apt.mobi.vserv.android.service.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Notifications, the network type, and requests to the ad server at the manifest's
 * server_base_url.
 */
public class NetworkUtils {

    /**
     * A percent from 0 to 100 goes before the content; flags replace the notification's own.
     */
    public static void showNotification(int iconId, Context context, String title, int id, int flags, Intent intent, String content, int percent) {
        Notification notification = new Notification(iconId, "", System.currentTimeMillis());
        // With FLAG_UPDATE_CURRENT and request code 0, an intent matching an earlier one reuses
        // that pending intent but takes the new extras, so a tap opens the latest intent given.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags = flags;
        StringBuffer sb = new StringBuffer();
        // Any value outside 0..100, such as -1, leaves the content alone; 42 gives "42%  content".
        if (percent > -1 && percent <= 100) {
            sb.append(percent);
            sb.append("%  ");
        }
        sb.append(content);
        notification.setLatestEventInfo(context, title, sb.toString(), contentIntent);
        // Notifying again with an id already shown replaces that notification, so progress updates
        // can reuse one id; cancelNotification removes it by the same id.
        getNotificationManager(context).notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The active network's type name, or null when offline.
     */
    public static String getActiveNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null ? info.getTypeName() : null;
    }

    public static String serverUrl(Context context, String path) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("server_base_url") + path;
    }

    /**
     * GET, or POST of body when it is not null; the answer's text.
     */
    public static String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Setting doOutput switches HttpURLConnection from GET to POST; with a null body no
            // output stream is opened and the request stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for an HTTP error status, so a 4xx or 5xx reaches the caller
            // as an IOException rather than as an error body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
            in.close();
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            return answer.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
