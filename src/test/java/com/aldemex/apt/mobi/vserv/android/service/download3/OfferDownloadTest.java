/*
 * Robolectric tests of the download3 offer downloads started by DisplayUtil.startDownload, checked
 * through the progress handler registered with OfferDownloadCallback, the offer's notification,
 * the stored offer record and TestServer's log. setUp stores the offers and installs a main-looper
 * handler that folds each message into one int, so progress.contains(200) means success at 100
 * percent and contains(-1) means an error. Other tests resume a download from its temp file when
 * connectivity returns, end a refused URL in status 5, and drive DownloadStarter directly.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.OfferTestCase;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;
import com.aldemex.apt.mobi.vserv.android.service.home.OfferDownloadCallback;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OfferDownloadTest extends OfferTestCase {

    /** What the offer screen's progress handler got: percent, 100 + percent on success, -1 on error. */
    private final List<Integer> progress = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        storeOffers();
        OfferDownloadCallback.setProgressHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int p = msg.getData().getInt(Constants.KEY_PROGRESS);
                // Error is tested before success, so a message with both flags counts as -1.
                progress.add(msg.getData().getBoolean(Constants.KEY_ERROR) ? -1
                        : msg.getData().getBoolean(Constants.KEY_SUCCESS) ? 100 + p : p);
            }
        });
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/data/offers/" + name).toPath());
    }

    private Notification notification(int slotId) {
        // Offer notifications are keyed 400000 plus the slot id, for example 400701 for offer 701.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(400000 + slotId);
    }

    @Test
    public void anOffersApkArrivesWithProgressAndIsRecorded() throws Exception {
        AdConfig offer = offer(701);
        DisplayUtil.startDownload(app, offer);
        await(() -> progress.contains(200));

        File apk = DisplayUtil.getOfferFile(app, DisplayUtil.getDownloadFileName(offer), 701);
        assertArrayEquals(served("apk/app701.apk"), Files.readAllBytes(apk.toPath()));
        // At least one intermediate percent strictly between 0 and 100 was reported.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        Notification done = notification(701);
        assertEquals(Constants.LABEL_DOWNLOADED, done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Constants.APK_MIME_TYPE, shadowOf(done.contentIntent).getSavedIntent().getType());
        // The stored record's event is 3 once the download is done, and the same slot and state
        // are then awaited through awaitSynced.
        assertEquals(3, DisplayUtil.findByUrl(app, offer.url).event);
        awaitSynced(701, 3);
    }

    @Test
    public void anUnfinishedDownloadIsReloadedAndResumedWhenTheNetworkIsBack() throws Exception {
        AdConfig offer = offer(702);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download fails at once, which the handler records as -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DisplayUtil.startDownload(app, offer);
        await(() -> progress.contains(-1));

        File apk = DisplayUtil.getOfferFile(app, DisplayUtil.getDownloadFileName(offer), 702);
        // Writes 3000 served bytes to the temp file, as an interrupted download would leave them.
        try (FileOutputStream partial = new FileOutputStream(apk.getPath() + AppConstants.TEMP_FILE_SUFFIX)) {
            partial.write(served("apk/app702.apk"), 0, 3000);
        }
        set("download3.DownloadManager.instance", null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(apk::exists);

        assertArrayEquals(served("apk/app702.apk"), Files.readAllBytes(apk.toPath()));
        // The resume is logged as a 206 starting at byte 3000.
        assertTrue(TestServer.log().contains("/offers/apk/app702.apk 206 bytes=3000-"));
    }

    @Test
    public void aDownloadTheHostRefusesEndsInStateFive() throws Exception {
        AdConfig offer = offer(701);
        offer.url = TestServer.url("offers/apk/missing.apk");
        DisplayUtil.startDownload(app, offer);
        await(() -> progress.contains(-1));

        // The first entry held by the manager is the refused task, and its status is 5.
        assertEquals(5, ((DownloadTask) DownloadManager.getInstance().getEntries().get(0)).getStatus());
        assertEquals(Constants.LABEL_DOWNLOAD_FAILED, notification(701).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void downloadStarterWritesTheFileAndSendsZeroOnSuccessAndOneOnFailure() throws Exception {
        final List<Integer> sent = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        File bad = new File(app.getFilesDir(), "bad.png");
        File target = new File(app.getFilesDir(), "overlay.png");
        // The invalid URL must send 1 and leave no file, and the good one must write the file and
        // send 0; the order of the two messages is not checked.
        new DownloadStarter().download("no url", bad.getPath(), handler);
        new DownloadStarter().download(TestServer.url("offers/img/overlay701.png"), target.getPath(), handler);
        await(() -> sent.size() == 2);

        assertTrue(sent.contains(0) && sent.contains(1));
        assertArrayEquals(served("img/overlay701.png"), Files.readAllBytes(target.toPath()));
        assertFalse(bad.exists());
    }
}
