/*
 * Starts a new thread for each icon, downloads it with at most two plain URL reads, and writes it
 * as a PNG into the offer's download folder. On every path the url leaves AppAdapter.pendingIcons
 * and the handler gets a message. The adapter can then redraw on success or record the url as
 * failed.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.AppAdapter;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an offer's icon on a new thread and stores it where AppAdapter looks for it.
 */
public class BitmapLoader {

    /**
     * The handler gets message 1 when the icon was stored, else a message whose obj is the url.
     * Either way the url is no longer pending.
     */
    public void loadBitmap(final String url, final int id, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // fetch catches its own errors and returns null, so both a failed read and an
                    // image that won't decode lead to the retry.
                    Bitmap bitmap = fetch(url);
                    // one retry
                    if (bitmap == null) {
                        bitmap = fetch(url);
                    }
                    if (bitmap != null) {
                        // The path depends on id, not url, so two icons with the same id overwrite
                        // each other.
                        File icon = new File(AppUtils.getDownloadDir(id) + "/" + Constants.ICON_DIR + Constants.ICON_FILE);
                        // The result of mkdirs is not checked. A missing folder makes the stream
                        // constructor throw into the catch.
                        icon.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(icon);
                        // compress's boolean decides which message is sent. PNG is lossless, so
                        // the quality value of 100 has no effect.
                        saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try on every path, including an exception, so the url is
                // never left pending.
                AppAdapter.pendingIcons.remove(url);
                if (saved) {
                    handler.sendEmptyMessage(1);
                } else {
                    // Message.obtain(handler) sets the target, so sendToTarget delivers what 0
                    // with the url as obj.
                    Message msg = Message.obtain(handler);
                    msg.obj = url;
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    private static Bitmap fetch(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, including a malformed url, becomes null.
            return null;
        }
    }
}
