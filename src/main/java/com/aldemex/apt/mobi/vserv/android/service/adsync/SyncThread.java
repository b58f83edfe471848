package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

class SyncThread extends Thread {

	final ServiceStarter starter;
	final Context context;
	
	SyncThread(ServiceStarter starter, Context context) {
		this.starter = starter;
		this.context = context;
	}

	@Override
	public void run() {
		// Has no effect, because no Runnable target was given to the thread.
		super.run();
		// Sends the sync payload from this background thread.
		ServerClient.getInstance(context).fetchInfo(DisplayUtil.getSyncPayload(context));
	}
}
