/*
 * Runnable that copies one URL to a local path with DisplayUtil.downloadFile on its own thread and
 * signals the outcome through a Handler. The handler's thread learns of completion without
 * blocking on the download.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.os.Handler;

import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.IOException;

class DownloadWorker implements Runnable
{

    final DownloadStarter owner;
    final String url;
    final String path;
    final Handler handler;

    DownloadWorker(DownloadStarter owner, String url, String path, Handler handler)
    {
        this.owner = owner;
        this.url = url;
        this.path = path;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        try
        {
            // The handler gets message 0 after a successful download, and 1 after an IOException.
            DisplayUtil.downloadFile(url, path);
            handler.sendEmptyMessage(0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Only IOException is caught; any other exception ends the thread without a message
            // being sent.
            handler.sendEmptyMessage(1);
        }

    }
}
