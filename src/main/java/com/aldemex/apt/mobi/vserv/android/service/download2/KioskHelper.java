/*
 * Sets up the kiosk panel in an Activity once and reuses it on later calls for that same Activity.
 * A new Activity gets a new AppPanel, which ActivityHolder records alongside the Activity. The
 * completed downloads are then restored, and two handler messages are queued that do the rest of
 * the work.
 */
package com.aldemex.apt.mobi.vserv.android.service.download2;

import android.app.Activity;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadRecords;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.AppPanel;

/**
 * Starts the kiosk in the host's Activity: the panel as its content (loading), the "tap to install"
 * notices of downloaded APKs, message 2 to resume stored downloads and message 6 to load the apps.
 * Called again for the same Activity, it only shows the panel.
 */
public class KioskHelper {

	/**
	 * The panel made for the Activity last set up here. It is reused only while ActivityHolder
	 * still holds that same Activity.
	 */
	private static AppPanel panel;

	public static void showKioskView(Activity activity) {
		// Reuse needs both a panel and the same Activity instance; any other Activity rebuilds
		// everything below.
		if (panel != null && ActivityHolder.getActivity() == activity) {
			panel.showContent();
			return;
		}
		panel = new AppPanel(activity);
		activity.setContentView(panel);
		// The holder is updated before messages 2 and 6 are queued, so their handling sees this
		// Activity and panel.
		ActivityHolder.setActivity(activity);
		ActivityHolder.setPanel(panel);
		DownloadRecords.restoreCompleted(activity.getApplicationContext());
		ActivityHolder.handler.sendEmptyMessage(2);
		// Message 6 carries the pair {"app", host package name} as its object.
		Message.obtain(ActivityHolder.handler, 6, new String[] { "app", activity.getPackageName() }).sendToTarget();
	}
}
