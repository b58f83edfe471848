/*
 * Drives the home receivers with broadcasts and checks what they do to stored offers, listeners,
 * notifications and the Hs service. Offers come from OfferTestCase and are stored fresh before
 * each test. broadcast() sends an intent and then runs the main looper, so the receivers finish
 * before the assertions; packageAdded() calls EventReceiver directly. One test follows an install
 * from the package event to the offer's synced state. The other moves the service through unlock,
 * connectivity changes and screen-off, where each step relies on the network state the previous
 * step left.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.aldemex.apt.mobi.vserv.android.service.OfferTestCase;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkEventReceiverTest extends OfferTestCase {

    @Before
    public void setUp() throws Exception {
        storeOffers();
    }

    private void broadcast(String action) {
        // Sending only queues the delivery; idling the main looper runs the receivers before the
        // caller's next assertion.
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /** Robolectric drops a manifest filter's data scheme, so the receiver gets these directly. */
    private void packageAdded(String pkg) {
        new EventReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private void assertService(Intent intent) {
        // Only the target class is compared, so the action and extras of the start intent are not
        // checked.
        assertEquals(Hs.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void anInstalledOfferIsRecordedReportedNotifiedAndToldToTheListeners() throws Exception {
        final List<Integer> told = new ArrayList<Integer>();
        // The listener is registered statically on NetworkEventReceiver; collecting slot ids lets
        // the test check it fired exactly once, for 701.
        NetworkEventReceiver.addListener(offer -> told.add(offer.slotId));
        AdConfig pushed = offer(701);
        // Starting from event 2 makes the change to 4 after the install visible in the stored
        // copy.
        pushed.event = 2;
        DisplayUtil.saveOffer(app, pushed);

        packageAdded(pushed.packageName);

        assertEquals(4, DisplayUtil.findByPackage(app, pushed.packageName).event);
        assertEquals(List.of(701), told);
        // For slot 701 the installed notice is posted under id 400701.
        Notification installed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(400701);
        assertEquals(Constants.NOTIFICATION_TITLE, installed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        awaitSynced(701, 4);
    }

    @Test
    public void networkAndScreenEventsStartResumeAndStopTheService() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download below cannot connect, so it ends in status 5 and
        // stays queued for another try.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdConfig offer = offer(702);
        DisplayUtil.startDownload(app, offer);
        File apk = DisplayUtil.getOfferFile(app, DisplayUtil.getDownloadFileName(offer), 702);
        TestServer.await(() -> ((DownloadTask) DownloadManager.getInstance().getEntries().get(0)).getStatus() == 5);

        // unlock: the service starts and the failed resumable download runs again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertService(shadowOf(app).getNextStartedService());
        TestServer.await(apk::exists);

        // a network starts it, none stops it (after the 5 s quiet time)
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertService(shadowOf(app).getNextStartedService());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // A disconnect that arrives within the quiet time after the previous connectivity event
        // stops nothing.
        assertNull(shadowOf(app).getNextStoppedService());
        set("home.NetworkEventReceiver.lastConnectivityTime", null);
        // With the stored time cleared, this disconnect falls outside the quiet time, so Hs is
        // stopped.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertService(shadowOf(app).getNextStoppedService());

        // a running Hs hears SCREEN_OFF and is stopped; its start syncs
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Splitting the server log on the sync request gives a baseline count of pieces; each
        // further sync adds one piece.
        final int syncs = TestServer.log().split("GET /offers/sync").length;
        // Hs is created and started directly, so it is already running when SCREEN_OFF arrives.
        Robolectric.buildService(Hs.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertService(shadowOf(app).getNextStoppedService());
        TestServer.await(() -> TestServer.log().split("GET /offers/sync").length > syncs);
    }
}
