package com.aldemex.apt.mobi.vserv.android.service.adsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aldemex.apt.mobi.vserv.android.service.OfferFixtures;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferSyncTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = OfferFixtures.start();
    }

    @Test
    public void syncSendsTheStoredEventsAndStoresTheOffersAnswered() throws Exception {
        AdConfig clicked = new AdConfig();
        clicked.slotId = 9;
        clicked.campaignName = "http://localhost/9.apk";
        clicked.responseCode = 1;
        DisplayUtil.saveOffer(app, clicked);

        new ServiceStarter().start2(app);
        TestServer.await(() -> DisplayUtil.findByPackage(app, "com.example.starrunner") != null);

        AdConfig offer = DisplayUtil.findByPackage(app, "com.example.puzzlegarden");
        assertEquals(701, offer.slotId);
        assertEquals(1, offer.errorCode);
        assertEquals(TestServer.url("offers/img/shot1.png") + ";" + TestServer.url("offers/img/shot2.png"), offer.region);
        assertEquals(offer.slotId, DisplayUtil.findById(app, TestServer.url("offers/apk/app701.apk")).slotId);
        assertEquals("session-701", DisplayUtil.getSessionToken(app));
        assertTrue(OfferFixtures.serverLog().contains(URLEncoder.encode("{\"a\":9,\"b\":1}", "UTF-8")));
    }

    @Test
    public void relatedOffersArriveAndAFailedAnswerClearsTheToken() throws Exception {
        final List<AdItem[]> loaded = new ArrayList<AdItem[]>();
        final AdConfigLoader loader = new AdConfigLoader(app);
        loader.setListener(items -> loaded.add(items));
        AdConfig offer = new AdConfig();
        DisplayUtil.saveSessionToken(app, "t1");

        offer.slotId = 701;
        loader.load(offer);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return loaded.size() == 1;
        });
        assertEquals("Word Garden", loaded.get(0)[0].title);
        assertEquals(TestServer.url("offers/img/item802.png"), loaded.get(0)[1].imageUrl);
        assertEquals("t1", DisplayUtil.getSessionToken(app));

        // status 1, then no answer at all (404): the token goes, nothing is delivered
        for (int slot : new int[] {702, 703}) {
            DisplayUtil.saveSessionToken(app, "t" + slot);
            offer.slotId = slot;
            loader.load(offer);
            TestServer.await(() -> DisplayUtil.getSessionToken(app).isEmpty());
            TestServer.await(() -> !loader.isBusy());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, loaded.size());
        }
    }

    @Test
    public void clientAndDeviceInfoRoundTripTheirKeys() throws Exception {
        ClientInfo client = new ClientInfo(app);
        client.latitude = 1.5;
        client.language = "fr";
        JSONObject json = client.toJson();
        ClientInfo clientCopy = new ClientInfo(app);
        clientCopy.parse(json);
        assertEquals(json.toString(), clientCopy.toJson().toString());
        assertEquals(1.5, clientCopy.latitude, 0);

        DeviceInfo device = new DeviceInfo(app);
        device.longitude = 2.5;
        device.sessionId = "s";
        json = device.toJson();
        DeviceInfo deviceCopy = new DeviceInfo(app);
        deviceCopy.parse(json.getJSONObject(device.getKey()));
        assertEquals(json.toString(), deviceCopy.toJson().toString());
        assertNull(new DeviceInfo(app).sessionId);
    }
}
