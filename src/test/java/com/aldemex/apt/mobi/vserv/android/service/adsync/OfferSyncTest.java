/*
 * Tests offer syncing and related-offer loading against the stub server. A sync sends the stored
 * events and stores the returned offers together with their session token. The related-offers
 * loader delivers items and clears the token when an answer is bad. Client and device info survive
 * a JSON round trip. Each test starts from the fresh state set up by OfferTestCase and uses its
 * helpers.
 */
package com.aldemex.apt.mobi.vserv.android.service.adsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldemex.apt.mobi.vserv.android.service.OfferTestCase;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.home.DraggableOverlay;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OfferSyncTest extends OfferTestCase {

    @Test
    public void syncSendsTheStoredEventsAndStoresTheOffersAnswered() throws Exception {
        // A stored offer with slot 9 and event 1 is an event waiting to be reported, which
        // awaitSynced(9, 1) later finds in the server log.
        AdConfig clicked = new AdConfig();
        clicked.slotId = 9;
        clicked.event = 1;
        DisplayUtil.saveOffer(app, clicked);
        // Called only to download the two overlay images in advance; the returned offers are
        // dropped.
        offer(701);
        offer(702);

        new ServiceStarter().startSync(app);
        // The last offer appearing is taken as the sign that the sync has stored its answer.
        TestServer.await(() -> DisplayUtil.findByPackage(app, "com.example.starrunner") != null);

        AdConfig offer = DisplayUtil.findByPackage(app, "com.example.puzzlegarden");
        assertEquals(701, offer.slotId);
        assertEquals(1, offer.offerType);
        // Preview URLs are stored as one string, each made absolute and joined with a semicolon.
        assertEquals(TestServer.url("offers/img/shot1.png") + ";" + TestServer.url("offers/img/shot2.png"), offer.previewUrls);
        assertEquals(701, DisplayUtil.findByUrl(app, TestServer.url("offers/apk/app701.apk")).slotId);
        assertEquals("session-701", DisplayUtil.getSessionToken(app));
        awaitSynced(9, 1);
        // and go on to the overlays (their images are on disk already)
        joinSyncs();
        idle();
        assertTrue(DraggableOverlay.getInstance(app).isShowing());
    }

    @Test
    public void relatedOffersArriveAndAFailedAnswerClearsTheToken() throws Exception {
        final List<AdItem[]> loaded = new ArrayList<AdItem[]>();
        final AdConfigLoader loader = new AdConfigLoader(app);
        // Every delivery is appended, so the list size counts how many loads delivered items.
        loader.setListener(items -> loaded.add(items));
        AdConfig offer = new AdConfig();
        DisplayUtil.saveSessionToken(app, "t1");

        offer.slotId = 701;
        loader.load(offer);
        await(() -> loaded.size() == 1);
        assertEquals("Word Garden", loaded.get(0)[0].title);
        assertEquals(TestServer.url("offers/img/item802.png"), loaded.get(0)[1].imageUrl);
        assertEquals("t1", DisplayUtil.getSessionToken(app));

        // status 1, then no answer at all (404): the token goes, nothing is delivered
        for (int slot : new int[] {702, 703}) {
            DisplayUtil.saveSessionToken(app, "t" + slot);
            offer.slotId = slot;
            loader.load(offer);
            // The token clearing is awaited first and the loader going idle second, so the size
            // check runs only after the load has fully ended; the count staying at 1 shows nothing
            // was delivered for 702 or 703.
            TestServer.await(() -> DisplayUtil.getSessionToken(app).isEmpty());
            TestServer.await(() -> !loader.isBusy());
            idle();
            assertEquals(1, loaded.size());
        }
    }

    @Test
    public void clientAndDeviceInfoRoundTripTheirKeys() throws Exception {
        ClientInfo client = new ClientInfo(app);
        client.language = "fr";
        ClientInfo clientCopy = new ClientInfo(app);
        clientCopy.parse(client.toJson());
        assertEquals(client.toJson().toString(), clientCopy.toJson().toString());

        DeviceInfo device = new DeviceInfo(app);
        device.sessionId = "s";
        DeviceInfo deviceCopy = new DeviceInfo(app);
        // A new DeviceInfo has no session id, so the equality check below shows that parse
        // restored it.
        assertNull(deviceCopy.sessionId);
        // DeviceInfo's JSON wraps its fields under getKey(), so only the inner object is parsed,
        // whereas ClientInfo's parse takes the whole object.
        deviceCopy.parse(device.toJson().getJSONObject(device.getKey()));
        assertEquals(device.toJson().toString(), deviceCopy.toJson().toString());
    }
}
