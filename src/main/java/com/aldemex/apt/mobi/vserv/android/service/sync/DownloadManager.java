/*
 * Sends an offer's download state to the server without blocking the caller. setStatus builds a
 * GET url from the server base url, the status path and the type and status as query parameters.
 * It then sends the url with NetworkUtils.request on a new thread. A single instance is created on
 * first use and shared.
 */
package com.aldemex.apt.mobi.vserv.android.service.sync;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

/**
 * Reports an offer's download state to the server: 1 started, 2 downloaded and verified.
 */
public class DownloadManager {

    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Sends the report on its own thread, so it may be called from the main thread.
     */
    public void setStatus(final Context context, final int type, final int status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is null, so this is a GET. Any failure, from a missing manifest
                    // value to a network error, is only printed, and nothing here sends the report
                    // again.
                    NetworkUtils.request(NetworkUtils.serverUrl(context, Constants.STATUS_PATH) + "?type=" + type + "&status=" + status, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
