/*
 * DownloadLauncher divides this by the total in DownloadThread.totalSizes to get the percent it
 * shows.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

/**
 * Called with the total bytes downloaded so far, not a percentage.
 */
public interface ProgressListener {
    public void onProgress(int progress);
}
