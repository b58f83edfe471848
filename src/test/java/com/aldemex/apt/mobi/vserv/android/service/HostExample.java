package com.aldemex.apt.mobi.vserv.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.Hs;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.s.download.FileCopyLauncher;
import com.aldemex.apt.mobi.vserv.android.service.s.download.ProgressListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part only, run by start.sh under Robolectric against the stand-in server: each part
 * of the SDK is started as a host app would start it, and what happens is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    private Context context;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        System.out.println("base URL: " + TestServer.baseUrl());
        downloadAndCopy();
        offers();
    }

    private static void say(String line) {
        System.out.println("[host] " + line);
    }

    /** s/download: a file from the stand-in, then a copy of it. */
    private void downloadAndCopy() throws Exception {
        DownloadManager.getInstance(context);
        final File target = new File(context.getFilesDir(), "sample.bin");
        final DownloadTask task = new DownloadTask(TestServer.url("files/sample.bin"), target, 0);
        task.setListener(new ProgressListener() {
            @Override
            public void onBytesRead(DownloadTask t, long length) {
            }

            @Override
            public void onStatusChanged(DownloadTask t, int status) {
                say("s/download state " + status + (status == 4 ? ", " + target.length() + " bytes" : ""));
            }
        });
        task.start();
        TestServer.await(() -> task.getState() == 4);

        final boolean[] copied = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                copied[0] = true;
            }
        };
        File copy = new File(context.getFilesDir(), "sample-copy.bin");
        new FileCopyLauncher().copyFileAsync(target.getPath(), copy.getPath(), handler, handler.obtainMessage());
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return copied[0];
        });
        say("copied to " + copy.getName() + ", " + copy.length() + " bytes");
    }

    /** Offers: the host starts Hs, whose sync brings the offers; an offer's APK is downloaded. */
    private void offers() throws Exception {
        OfferFixtures.start();
        say("starting Hs (its sync request is the stand-in's \"report GET /offers/sync\" line)");
        Robolectric.buildService(Hs.class).create().startCommand(0, 1);
        TestServer.await(() -> DisplayUtil.findByPackage(context, "com.example.starrunner") != null);
        for (String pkg : new String[] {"com.example.puzzlegarden", "com.example.starrunner"}) {
            AdConfig offer = DisplayUtil.findByPackage(context, pkg);
            say("offer received: slot " + offer.slotId + " \"" + offer.format + "\" (" + pkg + "), APK " + offer.campaignName);
        }
        final AdConfig offer = DisplayUtil.findByPackage(context, "com.example.starrunner");
        DisplayUtil.startDownload(context, offer);
        final File apk = DisplayUtil.getOfferFile(context, DisplayUtil.getDownloadFileName(offer), offer.slotId);
        TestServer.await(apk::exists);
        say("APK of slot " + offer.slotId + " downloaded: " + apk.getName() + ", " + apk.length() + " bytes");
    }
}
