/*
 * Restarts one stored download from the start intent. The service first gives DownloadRecords the
 * application context, then passes the URL, mode, title, group id and tag extras to
 * DownloadLauncher.beginDownload, with this service as the context.
 */
package com.aldemex.apt.mobi.vserv.android.service.download2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadRecords;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

/**
 * Runs a stored download again, from the extras DownloadRecords.resumeTasks puts.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras, so nothing is started.
		if (intent != null) {
			DownloadRecords.setContext(getApplicationContext());
			// A missing mode extra gives 1 and a missing group id gives 0; missing string extras
			// arrive as null.
			DownloadLauncher.beginDownload(intent.getStringExtra(Constants.URL_KEY), this,
					intent.getIntExtra(Constants.MODE_KEY, 1), intent.getStringExtra(Constants.TITLE_KEY),
					intent.getIntExtra(Constants.COLUMN_GROUP_ID, 0), intent.getStringExtra(Constants.COLUMN_TAG));
		}
		// If the process is killed, the service is not recreated, and no intent is redelivered.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
