/*
 * Queues offers and shows their overlays one at a time. All queue access happens in a handler on
 * the main looper, so the queue needs no lock. A message with an offer adds it; any message then
 * shows the next offer if no overlay is showing. add waits until the offer's image file exists;
 * onOverlayClosed just asks for the next offer.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadStarter;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * Shows the offers that the sync delivered as floating overlays, one at a time on the main
 * thread, each once its overlay image (the offer's "m" link, AdConfig.overlayImageUrl) is on disk.
 */
public class OverlayManager {
	private static OverlayManager instance;
	private final Context context;
	private final LinkedList<AdConfig> queue = new LinkedList<AdConfig>();
	private final Handler handler;

	private OverlayManager(Context context) {
		this.context = context.getApplicationContext();
		// The application context outlives any Activity, and the main looper is needed because the
		// overlay is a view.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Messages without an offer only trigger the check for the next offer.
				if (message.obj != null) {
					queue.add((AdConfig) message.obj);
				}
				DraggableOverlay overlay = DraggableOverlay.getInstance(OverlayManager.this.context);
				// An offer that arrives while an overlay is showing waits until onOverlayClosed.
				if (!overlay.isShowing() && !queue.isEmpty()) {
					overlay.showOverlay(queue.poll());
				}
			}
		};
	}

	public static synchronized OverlayManager getInstance(Context context) {
		if (instance == null) {
			instance = new OverlayManager(context);
		}
		return instance;
	}

	/**
	 * Queues the offer once its overlay image is on disk; any thread.
	 */
	public void add(AdConfig offer) {
		File image = DisplayUtil.getOfferFile(context, Constants.OVERLAY_IMAGE_NAME, offer.slotId);
		// The message is built up front and sent only once the image exists.
		Message message = handler.obtainMessage(0, offer);
		if (image.exists()) {
			handler.sendMessage(message);
		} else {
			new DownloadStarter().download(offer.overlayImageUrl, image.getPath(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message done) {
					// A what of 0 from DownloadStarter means the file was saved; on any other
					// result, the offer is never queued.
					if (done.what == 0) handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * Shows the next queued offer.
	 */
	public void onOverlayClosed() {
		handler.sendEmptyMessage(0);
	}
}
