/*
 * Holds static state shared by the download classes and starts bitmap and file loads, each on a
 * new thread.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceLoader {
	
	public static Map bitmapCache = new HashMap();
	/**
	 * Queued downloads by url; finish reads each value as url, pref key, type as decimal text and
	 * name.
	 */
	public static Map pendingFiles = new HashMap();
	public static List runningIds = new ArrayList();
	public static List queue = new ArrayList();


    public void loadBitmap(final String url, final int offerId, final Handler callback) {
    	
        // A null url starts no thread, so the handler gets no message.
        if (url != null) {
            new Thread(new BitmapLoadTask(this, url, offerId, callback)).start();
        }
    }
    
    

  



    public void downloadFile(final String url, final String path, final Handler callback) {
        new Thread(new FileDownloadTask(this, url, path, callback)).start();
    }


}
