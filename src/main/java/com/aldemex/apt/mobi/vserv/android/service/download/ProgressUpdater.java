/*
 * Turns byte counts into a percentage for one DownloadTask, records it in DownloadTask.statusMap
 * and refreshes the progress notification; type 11111 downloads get no updates.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Intent;

import com.aldemex.apt.mobi.vserv.android.service.sync.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

class ProgressUpdater implements ProgressListener{
	final DownloadTask task;
	ProgressUpdater(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(int progress) {
		try {
			if (task.kind != 11111) {
				// Percent uses the length SegmentThread.contentLengths holds for this url,
				// truncated: 250 of 1000 bytes gives 25, and no stored length gives 0.
				int currentProgress = (int) ((SegmentThread.contentLengths
						.get(task.url) != null ? (float) progress
						/ (Integer) SegmentThread.contentLengths.get(task.url)
						: 0) * 100);
				// Names longer than 4 characters are shortened, so "abcdefg" becomes "abcd../".
				// finish removes the same key forms.
				if (task.name.length() > 4) {
					DownloadTask.statusMap.put(task.name.substring(0, 4) + "../", currentProgress
							+ "%:");
				} else {
					DownloadTask.statusMap.put(task.name + "/", currentProgress + "%:");
				}
				NetworkUtils.showNotification(android.R.drawable.stat_sys_download, task.context,
						Constants.NOTIFICATION_TITLE, 100,
						16, new Intent(),
						task.name, currentProgress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
