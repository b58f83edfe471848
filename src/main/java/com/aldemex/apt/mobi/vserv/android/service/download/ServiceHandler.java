/*
 * Handles messages posted to OfferDatabase.handler, reading the context that the OfferDatabase
 * constructor stores in the shared static field, so an OfferDatabase must be created before any
 * message arrives.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.sync.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayRegistry;

final class ServiceHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			// Code -10 pushes the current AppUtils overlay width and height into the
			// OverlayRegistry.
			case -10:
				OverlayRegistry.getInstance(OfferDatabase.appContext).updateSize(AppUtils.getOverlayWidth(OfferDatabase.appContext), AppUtils.getOverlayHeight(OfferDatabase.appContext));
				break;
			default:
				// Every other code goes to DownloadManager.setStatus unchanged as its second
				// argument, with 2 as the third.
				DownloadManager.getInstance().setStatus(OfferDatabase.appContext, msg.what, 2);
				break;

		}
	}
}
