/*
 * Receives the events of one download and acts in one of two modes. With a handler, only the done
 * status is reported, as a message carrying the task's tag and the offer's slot id. Without a
 * handler, the offer's APK download is shown as a notification keyed by slot id, mirrored to the
 * offer screen through OfferDownloadCallback.sendProgress. A pushed offer's finish is also
 * recorded and synced.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServiceStarter;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadCallback;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * With a handler: tells the list that an icon is on disk. Without: shows an offer's APK download
 * in the status bar and on the offer screen, and records the finished download.
 */
public class DownloadNotifier implements DownloadCallback {
	private final Context context;
	private final AdConfig offer;
	private final Handler handler;
	/**
	 * The last percent shown; -1 ensures the first progress value is always shown.
	 */
	private int percent = -1;

	public DownloadNotifier(Context context, AdConfig offer, Handler handler) {
		this.context = context;
		this.offer = offer;
		this.handler = handler;
	}

	@Override
	public void onStatusChanged(DownloadTask task, int status) {
		if (handler != null) {
			if (status == 4) {
				Message message = handler.obtainMessage();
				// The task's tag must be an Integer, set by whoever started the icon download.
				message.getData().putInt(Constants.KEY_STATUS, (Integer) task.getTag());
				message.getData().putString(Constants.KEY_ID, "" + offer.slotId);
				handler.sendMessage(message);
			}
		} else if (status == 4) {
			// For a pushed offer (type 1), event 3 is stored in the offer store and a sync is
			// started, so the next payload reports it.
			if (offer.offerType == 1) {
				offer.event = 3;
				DisplayUtil.saveOffer(context, offer);
				new ServiceStarter().startSync(context);
			}
			// Auto-cancel removes the notice once tapped; the tap opens the installer on the
			// downloaded file.
			notify(android.R.drawable.stat_sys_download_done, Notification.FLAG_AUTO_CANCEL,
					DisplayUtil.installIntent(task.getFile()), Constants.LABEL_DOWNLOADED, -1);
			OfferDownloadCallback.sendProgress(offer.slotId, 100, true, false);
		} else if (status == 5) {
			// The empty intent makes tapping the error notice open nothing.
			notify(android.R.drawable.stat_notify_error, Notification.FLAG_AUTO_CANCEL, new Intent(),
					Constants.LABEL_DOWNLOAD_FAILED, -1);
			OfferDownloadCallback.sendProgress(offer.slotId, 0, false, true);
		}
	}

	@Override
	public void onBytesChanged(DownloadTask task, long bytes) {
		// For example, 500 of 2000 bytes gives 25. An unknown or zero total always gives 0.
		int progress = task.getTotalSize() > 0 ? (int) (bytes * 100 / task.getTotalSize()) : 0;
		// Only a change of whole percent updates the notice, so a download posts about 101
		// progress notices at most.
		if (handler == null && progress != percent) {
			percent = progress;
			notify(android.R.drawable.stat_sys_download, Notification.FLAG_ONGOING_EVENT, new Intent(),
					Constants.LABEL_DOWNLOADING, progress);
			OfferDownloadCallback.sendProgress(offer.slotId, progress, false, false);
		}
	}

	private void notify(int icon, int flags, Intent intent, String text, int progress) {
		NetworkUtils.showNotification(icon, context, offer.appName, offer.slotId, flags, intent, text, progress);
	}
}
