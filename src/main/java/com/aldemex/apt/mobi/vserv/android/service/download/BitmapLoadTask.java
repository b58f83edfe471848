/*
 * Fetches an image from url on a worker thread, retrying once, stores it under id through
 * AppUtils, then tells the handler the outcome. Every path reaches the handler after a fixed
 * pause, failures included.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.applist.AppListAdapter;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;

class BitmapLoadTask implements Runnable {
    final String url;
    final int id;
	final Handler handler;
	private final ResourceLoader owner;

    BitmapLoadTask(ResourceLoader owner, String url, int id, Handler handler) {
		this.owner = owner;
		this.url = url;
		this.id = id;
		this.handler = handler;
	}

	@Override
    public void run() {
        Bitmap bitmap = null;
        try {
				bitmap = AppUtils.fetchBitmap(url);
				// One retry when the first fetch returns null. A bitmap from either fetch is saved
				// under id.
				if (bitmap == null) {
					bitmap = AppUtils.fetchBitmap(url);
				}
				if (bitmap != null) {
					AppUtils.saveBitmap(id, bitmap);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
			// Fixed 2 s pause before reporting, on success and failure alike; an interrupt only
			// cuts it short.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
		// The url leaves AppListAdapter.loadingKeys before the handler hears the result.
		AppListAdapter.loadingKeys.remove(url);
		// Failure sends a Message with the default what of 0 and the url as obj; success sends an
		// empty message with what 1.
		if(bitmap == null){
			Message msg = new Message();
			msg.obj = url;
			handler.sendMessage(msg);
		}else{
			handler.sendEmptyMessage(1);
		}
    }

}
