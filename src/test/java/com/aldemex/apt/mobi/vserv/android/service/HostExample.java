package com.aldemex.apt.mobi.vserv.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.DetailActivity;
import com.aldemex.apt.mobi.vserv.android.service.home.DraggableOverlay;
import com.aldemex.apt.mobi.vserv.android.service.home.Hs;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.s.download.FileCopyLauncher;
import com.aldemex.apt.mobi.vserv.android.service.s.download.ProgressListener;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.AdOverlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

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
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

        // the synced offers float as overlays; a tap opens the detail screen (or the APK download)
        Intent detail = null;
        for (int i = 0; detail == null; i++) {
            TestServer.await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return DraggableOverlay.getInstance(context).isShowing();
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AdOverlayView overlay = AdOverlayView.instance;
            say("overlay shown: " + overlay.getWidth() + "x" + overlay.getHeight() + " px, saved as target/offer-overlay-" + i + ".png");
            save(overlay, "target/offer-overlay-" + i + ".png");
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
            detail = shadowOf((Application) context).getNextStartedActivity();
            say("tapped: " + (detail == null ? "its APK download started" : "DetailActivity opened"));
        }
        Activity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // its icon and previews arrive through download3
        final File preview = new File(apk.getParentFile().getParentFile(), "701/1_preview.img");
        TestServer.await(preview::exists);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(activity.getWindow().getDecorView(), "target/offer-detail.png");
        say("detail screen saved as target/offer-detail.png");
    }

    /** Renders a laid-out view into a PNG. */
    private void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
