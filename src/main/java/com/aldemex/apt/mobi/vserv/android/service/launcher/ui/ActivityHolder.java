package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.app.Activity;
import android.os.Handler;

/**
 * Static holder read by MessageHandler. activity and panel stay null until they are set.
 */
public class ActivityHolder {
	static Activity activity = null;
	static AppPanel panel = null;
	public static Handler handler = new MessageHandler();
	public static Activity getActivity() {
		return activity;
	}
	public static void setActivity(Activity activity) {
		ActivityHolder.activity = activity;
	}
	public static void setPanel(AppPanel panel) {
		ActivityHolder.panel = panel;
	}
}
