package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;
import android.os.Handler;

/**
 * Must be constructed on a thread with a Looper, because new Handler() binds to the calling
 * thread. Listener callbacks are delivered on that thread.
 */
public class AdConfigLoader {
	Handler handler;
	boolean busy;
	Context context;
	AdListener listener;
	
	public AdConfigLoader(Context context) {
		this.handler = new Handler();
		this.busy = false;
		this.context = context;
		this.listener = null;
	}
	
	/**
	 * Starts a new thread on every call without checking busy. Callers use isBusy() to see whether
	 * a fetch is running.
	 */
	public void load(AdConfig config) {
		new ConfigFetchThread(this, config).start();
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
	
	public boolean isBusy() {
		return busy;
	}
}
