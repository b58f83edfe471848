package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;

public class ServiceStarter {
	
	/**
	 * Each call starts a separate thread. Repeated calls are not merged.
	 */
	public void startSync(Context context) {
		new SyncThread(this, context).start();
	}
}
