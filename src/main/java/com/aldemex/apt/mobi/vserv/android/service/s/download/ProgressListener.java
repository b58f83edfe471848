/*
 * Callbacks a DownloadTask fires after each buffer read and each state change.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

public interface ProgressListener {
    void onBytesRead(DownloadTask task, long length);

    void onStatusChanged(DownloadTask task, int status);
}
