/*
 * Starts one file download per call on a new thread, through a DownloadWorker that reports the
 * outcome to the given handler.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.os.Handler;

public class DownloadStarter
{

    public void download(final String url, final String path,
            final Handler handler)
    {

        new Thread(new DownloadWorker(this, url, path, handler)).start();
    }

}
