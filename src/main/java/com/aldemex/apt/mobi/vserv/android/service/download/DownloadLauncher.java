/*
 * Starts a download on its own thread when the network is up, or shows a no-network toast
 * otherwise. It marks the type as started in DownloadManager and builds a DownloadTask: type 11111
 * writes into StoragePaths.appDir, while any other type is listed in ResourceLoader.runningIds,
 * gets a progress notification at 0 and writes into that type's storage directory.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aldemex.apt.mobi.vserv.android.service.sync.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.sync.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.StoragePaths;

import java.util.HashMap;
import java.util.Map;

public class DownloadLauncher {
	private static Map pendingTasks = new HashMap();
	public static Map downloads = new HashMap();

	public static void startDownload(String url, Context context, int mode,
			String prefKey, int type, String name) {
		if (StoragePaths.isNetworkAvailable(context)) {

			DownloadManager.getInstance().setStatus(context, type, 1);

			DownloadTask task = null;
			if (type == 11111) {
				task = new DownloadTask(url, StoragePaths.appDir, context, mode,
						prefKey, type, name);
			} else {
				// FileDownloader.finish only starts a queued download while this list holds fewer
				// than three urls.
				ResourceLoader.runningIds.add(url);
				NetworkUtils.showNotification(android.R.drawable.stat_sys_download,
						context, Constants.NOTIFICATION_TITLE, 100,
						16, new Intent(),
						name, 0);
				task = new DownloadTask(url, AppUtils.getStorageDir(type),
						context, mode, prefKey, type, name);
			}
			// DownloadTask calls back here when its run throws, and each call starts a fresh
			// thread.
			new Thread(task).start();
		} else {
			Toast.makeText(context, Constants.NO_NETWORK_MESSAGE,
					Toast.LENGTH_LONG).show();
		}

	}

}
