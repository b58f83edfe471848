/*
 * Carries download results to the offer screen over two handlers. Each image task's completion
 * goes to the handler given to that instance. APK progress goes through a single static handler
 * that the screen registers; DownloadNotifier calls sendProgress on it.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadCallback;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

/**
 * Hands the offer screen's images to its image handler once each is on disk; the APK download's
 * progress goes to the screen's progress handler.
 */
public class OfferDownloadCallback implements DownloadCallback {
	/**
	 * One handler for the whole process; while it is null, progress is dropped.
	 */
	private static Handler progressHandler;
	private final Handler imageHandler;

	public OfferDownloadCallback(Context context, AdConfig offer, Handler imageHandler) {
		this.imageHandler = imageHandler;
	}

	public static void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	static void sendProgress(int slotId, int progress, boolean success, boolean error) {
		// A local copy keeps a concurrent setProgressHandler(null) from causing a null dereference
		// after the check.
		Handler handler = progressHandler;
		if (handler != null) {
			Message message = handler.obtainMessage();
			Bundle data = message.getData();
			data.putInt(Constants.KEY_SLOT_ID, slotId);
			data.putInt(Constants.KEY_PROGRESS, progress);
			data.putBoolean(Constants.KEY_SUCCESS, success);
			data.putBoolean(Constants.KEY_ERROR, error);
			handler.sendMessage(message);
		}
	}

	/**
	 * Posted, not run: the screen may still be building, and the callback may come from a
	 * download thread.
	 */
	@Override
	public void onStatusChanged(DownloadTask task, int status) {
		if (status == 4) {
			Message message = imageHandler.obtainMessage();
			// The task's tag must be the Integer index of the image on the screen.
			message.getData().putInt(Constants.KEY_IMAGE_INDEX, (Integer) task.getTag());
			message.getData().putString(Constants.KEY_FILE_PATH, task.getFile().getAbsolutePath());
			imageHandler.sendMessage(message);
		}
	}

	@Override
	public void onBytesChanged(DownloadTask task, long bytes) {
	}
}
