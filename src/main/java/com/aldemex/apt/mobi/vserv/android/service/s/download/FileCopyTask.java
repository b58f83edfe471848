/*
 * Copies one file on the thread that FileCopyLauncher starts, then reports through the caller's
 * Handler. FileUtils.copyFile runs first, and the same Message is sent once after either a
 * successful copy or an IOException; only on failure is its obj changed.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.core.FileUtils;

import java.io.IOException;

class FileCopyTask implements Runnable {
    final FileCopyLauncher launcher;
    final Handler handler;
    final Message message;
    final String destination;
    final String source;

    FileCopyTask(FileCopyLauncher launcher, String source, String destination, Handler handler, Message message) {
        this.launcher = launcher;
        this.source = source;
        this.destination = destination;
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            FileUtils.copyFile(source, destination);
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the same message goes out with the IOException as its obj.
            message.obj = e;
            handler.sendMessage(message);
        }
    }
}
