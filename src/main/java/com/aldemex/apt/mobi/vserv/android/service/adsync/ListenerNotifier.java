package com.aldemex.apt.mobi.vserv.android.service.adsync;

/**
 * Runs on the loader's handler thread and passes the items to the current listener.
 */
class ListenerNotifier implements Runnable {
	final ConfigFetchThread fetchThread;
	final AdItem[] items;
	
	ListenerNotifier(ConfigFetchThread fetchThread, AdItem[] items) {
		this.fetchThread = fetchThread;
		this.items = items;
	}
	
	@Override
	public void run() {
		fetchThread.loader.listener.onAdsLoaded(items);
	}
}
