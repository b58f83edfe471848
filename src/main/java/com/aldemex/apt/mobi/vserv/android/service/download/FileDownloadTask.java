/*
 * Downloads url to path through AppUtils on a worker thread, then sends what 0 to the handler. An
 * IOException is only printed, so what 0 follows both success and an IOException.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.os.Handler;

import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;

import java.io.IOException;

class FileDownloadTask implements Runnable {
    final String url;
    final String path;
    final Handler handler;
    private final ResourceLoader owner;

    FileDownloadTask(ResourceLoader owner, String url, String path, Handler handler) {
		this.owner = owner;
		this.url = url;
		this.path = path;
		this.handler = handler;
	}

	@Override
    public void run() {

        try {
			AppUtils.downloadFile(url,path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	


		handler.sendEmptyMessage(0);
    }

}
