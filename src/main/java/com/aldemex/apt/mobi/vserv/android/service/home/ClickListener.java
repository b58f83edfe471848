/*
 * The callback for a tap on a related offer in the detail screen's grid.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;

/**
 * Told of a tap on a related offer in the grid.
 */
public interface ClickListener {
	void onAdClicked(AdConfig config);
}
