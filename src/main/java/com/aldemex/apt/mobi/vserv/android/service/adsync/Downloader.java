/*
 * Queues fire-and-forget GETs that tell the ad server about a slot's event or state. Both public
 * methods build the same ?a=slot&b=value query and hand it to one shared TaskPool, so no result or
 * failure ever reaches the caller.
 */
package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.home.network.HttpTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.RequestData;
import com.aldemex.apt.mobi.vserv.android.service.home.network.TaskPool;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Reports a list offer's events to the ad server, in the background.
 */
public class Downloader {
	private static final Downloader instance = new Downloader();
	/**
	 * Every report from the singleton goes through this one pool.
	 */
	private final TaskPool pool = new TaskPool();

	public static Downloader getInstance() {
		return instance;
	}

	/**
	 * event 1: the download started.
	 */
	public void reportEvent(Context context, int slotId, int event) {
		send(context, Constants.EVENT_PATH, slotId, event);
	}

	/**
	 * state 3: the app is installed.
	 */
	public void setSlotState(Context context, int slotId, int state) {
		send(context, Constants.SLOT_STATE_PATH, slotId, state);
	}

	private void send(Context context, String path, int slotId, int value) {
		// slotId and value are ints, so the query needs no encoding. For example, slot 12 with
		// event 1 gives ?a=12&b=1.
		pool.submit(new HttpTask(context, new RequestData(DisplayUtil.getServerUrl(context, path)
				+ "?a=" + slotId + "&b=" + value)));
	}
}
