package com.aldemex.apt.mobi.vserv.android.service.adsync;

/**
 * Called on the AdConfigLoader's creating thread, only with a non-null array.
 */
public interface AdListener {
	public void onAdsLoaded(AdItem[] items);
}
