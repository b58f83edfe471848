package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.os.Handler;
import android.os.Message;

public class FileCopyLauncher {
    /**
     * Each call starts its own thread; the handler receives the message after the copy, with the
     * IOException as its obj when the copy failed.
     */
    public void copyFileAsync(String srcLocation, String destLocation, Handler handler, Message message) {
        new Thread(new FileCopyTask(this, srcLocation, destLocation, handler, message)).start();
    }
}
