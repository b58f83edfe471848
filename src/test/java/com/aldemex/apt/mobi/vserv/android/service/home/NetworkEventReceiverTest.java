package com.aldemex.apt.mobi.vserv.android.service.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.aldemex.apt.mobi.vserv.android.service.OfferFixtures;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkEventReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = OfferFixtures.start();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent packageAdded(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse(Constants.PACKAGE_PREFIX + pkg));
    }

    @Test
    public void anInstalledOfferIsRecordedReportedNotifiedAndToldToTheListeners() throws Exception {
        final List<Integer> told = new ArrayList<Integer>();
        NetworkEventReceiver.addListener(offer -> told.add(offer.slotId));
        AdConfig pushed = OfferFixtures.syncedOffer(app, 701);
        pushed.responseCode = 2;
        DisplayUtil.saveOffer(app, pushed);
        AdConfig listed = new AdConfig();
        listed.slotId = 801;
        listed.title = "com.example.wordgarden";
        listed.campaignName = TestServer.url("offers/apk/app702.apk");
        DisplayUtil.startDownload(app, listed);

        // Robolectric leaves out a manifest filter's data scheme, so the receiver gets these directly
        new EventReceiver().onReceive(app, packageAdded(pushed.title));
        new EventReceiver().onReceive(app, packageAdded(listed.title));

        assertEquals(4, DisplayUtil.findByPackage(app, pushed.title).responseCode);
        assertNull(DisplayUtil.findPending(app, listed.title));
        assertEquals(List.of(701, 801), told);
        Notification installed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(400701);
        assertEquals(Constants.NOTIFICATION_TITLE, installed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        TestServer.await(() -> OfferFixtures.serverLog().contains(URLEncoder.encode("{\"a\":701,\"b\":4}", "UTF-8"))
                && OfferFixtures.serverLog().contains("/offers/state?a=801&b=3"));
    }

    @Test
    public void networkAndScreenEventsStartResumeAndStopTheService() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        AdConfig offer = OfferFixtures.syncedOffer(app, 702);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DisplayUtil.startDownload(app, offer);
        File apk = DisplayUtil.getOfferFile(app, DisplayUtil.getDownloadFileName(offer), 702);
        TestServer.await(() -> ((DownloadTask) DownloadManager.getInstance().getEntries().get(0)).getStatus() == 5);

        // unlock: the service starts and the failed resumable download runs again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(Hs.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TestServer.await(apk::exists);

        // a network starts it, none stops it (after the 5 s quiet time)
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Hs.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStoppedService());
        OfferFixtures.set(NetworkEventReceiver.class.getName() + ".lastConnectivityTime", null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Hs.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a running Hs hears SCREEN_OFF and is stopped; its start syncs
        shadowOf(connectivity).setActiveNetworkInfo(network);
        final int syncs = OfferFixtures.serverLog().split("GET /offers/sync").length;
        Robolectric.buildService(Hs.class).create().startCommand(0, 1);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Hs.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        TestServer.await(() -> OfferFixtures.serverLog().split("GET /offers/sync").length > syncs);
    }
}
