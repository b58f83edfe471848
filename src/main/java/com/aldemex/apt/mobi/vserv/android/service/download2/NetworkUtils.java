/*
 * Posts one status-bar notification per id. The id is used both as the PendingIntent request code
 * and as the notification id, so a later call with the same id replaces both the shown notice and
 * the intent it opens.
 */
package com.aldemex.apt.mobi.vserv.android.service.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NetworkUtils {

	/**
	 * Posts the notification of offer id, so a later one for the same offer replaces it. A percent
	 * in 0..100 is shown before the content.
	 */
	public static void showNotification(int iconId, Context context, String title, int id, int flags, Intent intent, String content, int percentage) {
		// The ticker text is empty, so nothing scrolls across the status bar.
		Notification notification = new Notification(iconId, "", System.currentTimeMillis());
		// FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with the same id for
		// those of the new intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = flags;
		StringBuffer sb = new StringBuffer();
		// For example, 42 with "Downloading" shows "42%    Downloading"; -1, or anything above
		// 100, shows the content alone.
		if (percentage > -1 && percentage <= 100) {
			sb.append(percentage);
			sb.append("%    ");
		}
		sb.append(content);
		notification.setLatestEventInfo(context, title, sb.toString(), contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
