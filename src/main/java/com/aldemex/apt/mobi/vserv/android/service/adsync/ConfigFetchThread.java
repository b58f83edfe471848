package com.aldemex.apt.mobi.vserv.android.service.adsync;

import java.util.HashMap;

import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Performs one fetch off the calling thread. busy is true from the start until after the 200 ms
 * pause.
 */
class ConfigFetchThread extends Thread {

	final AdConfigLoader loader;
	final AdConfig config;
	
	ConfigFetchThread(AdConfigLoader loader, AdConfig config) {
		this.loader = loader;
		this.config = config;
	}

	@Override
	public void run() {
		loader.busy = true;
		ApiClient apiClient = ApiClient.getInstance(loader.context);
		
		String slotId = "" + config.slotId;
		String sessionToken = DisplayUtil.getSessionToken(loader.context);
		
		// The result map is keyed by class name. A null map, a missing status or a non-zero status
		// each reset the session token.
		HashMap resultMap = apiClient.fetchDetails(slotId, sessionToken);
		if (resultMap != null) {
			ResultStatus status = (ResultStatus)resultMap.get(ResultStatus.class.getName());
			if (status != null) {
				if (status.status != 0) {
					DisplayUtil.resetSessionToken(loader.context, sessionToken);
				}
			} else {
				DisplayUtil.resetSessionToken(loader.context, sessionToken);
			}
			
			// adsLoaded
			AdItem[] items = (AdItem[])resultMap.get(AdItem.class.getName());
			// Only a non-null item array is delivered, posted to the loader's handler thread.
			if (items != null && loader.listener != null) {
				loader.handler.post(new ListenerNotifier(this, items));
			}
		} else {
			DisplayUtil.resetSessionToken(loader.context, sessionToken);
		}

		try {
			// Keeps busy true for 200 ms after the result has been handled.
			sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		loader.busy = false;
	}
}
