/*
 * A static helper that gives the offer panel input focus within the activity.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Activity;
import android.view.View;

/**
 * Joins the offer panel to the activity that shows it.
 */
final class ViewHelper {

	/**
	 * The panel is already the content view; it takes the focus, so Back and keys reach the
	 * activity through it.
	 */
	static View attach(Activity activity, View view) {
		// The activity argument is not used; the panel is returned unchanged.
		view.requestFocus();
		return view;
	}

	private ViewHelper() {
	}
}
