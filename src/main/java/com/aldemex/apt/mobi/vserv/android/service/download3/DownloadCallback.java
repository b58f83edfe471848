/*
 * Callback contract through which a download task reports each status change and each change in
 * its downloaded byte count.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

public interface DownloadCallback
{

    public abstract void onStatusChanged(DownloadTask task, int status);

    public abstract void onBytesChanged(DownloadTask task, long bytes);

}
