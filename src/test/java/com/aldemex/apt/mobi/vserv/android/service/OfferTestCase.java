/*
 * Base class for the offers tests. Before each test it grants the host's permissions and reports
 * storage as mounted, then resets the SDK's static singletons and listener list by reflection, so
 * no state carries over between tests run in one JVM. After each test it waits for sync threads to
 * end. Its helpers wrap looper idling and TestServer.await, look for a sent event in the stub
 * server's log, and build an offer from the stub's sync.json the way a sync stores it.
 */
package com.aldemex.apt.mobi.vserv.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.JsonParser;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Offers tests: the host's grants and storage, a fresh process each test, the stand-in's offers and log. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfferTestCase {

    /**
     * Package prefix for the short names below: for example, "adsync.ApiClient.instance" names the
     * field instance of class adsync.ApiClient in this package.
     */
    private static final String SVC = "com.aldemex.apt.mobi.vserv.android.service.";
    protected Application app;

    @Before
    public void startOffers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each entry is a class path, then a field name after the last dot; null resets each of
        // these fields, and set turns null into 0 for the long field.
        for (String field : new String[] {"download3.DownloadManager.instance", "adsync.ApiClient.instance",
                "adsync.ServerClient.instance", "home.NetworkEventReceiver.serviceClass",
                "home.NetworkEventReceiver.lastConnectivityTime", "home.OverlayManager.instance",
                "home.DraggableOverlay.instance", "ui.panel.AdOverlayView.instance"}) {
            set(field, null);
        }
        ((Collection) field("home.NetworkEventReceiver.listeners").get(null)).clear();
        // Makes sure the stub server runs before any test code sends a request.
        TestServer.baseUrl();
    }

    /** A sync left running would outlive the test's store and hand offers to the next test. */
    @After
    public void joinSyncs() throws Exception {
        // Threads are matched by a class name ending in .SyncThread, so the SDK's thread class
        // need not be visible here; each join waits at most ten seconds, and a thread still
        // running after that is left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith(".SyncThread")) {
                thread.join(10000);
            }
        }
    }

    /**
     * Splits the name at the last dot: "home.NetworkEventReceiver.listeners" gives class SVC +
     * "home.NetworkEventReceiver" and field "listeners"; setAccessible allows private static
     * fields to be read and written.
     */
    private static Field field(String name) throws Exception {
        int dot = name.lastIndexOf('.');
        Field field = Class.forName(SVC + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
        field.setAccessible(true);
        return field;
    }

    protected static void set(String name, Object value) throws Exception {
        Field field = field(name);
        // Field.set rejects null for a primitive long field, so null is stored there as 0L.
        field.set(null, value == null && field.getType() == long.class ? 0L : value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper before each check, so callbacks posted by background work run while
     * the condition is being polled.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        TestServer.await(() -> {
            idle();
            return condition.call();
        });
    }

    protected static void awaitSynced(int slot, int event) throws Exception {
        // The event report is matched in the form it takes, URL-encoded, in the logged query: slot
        // 9 and event 1 give the encoding of {"a":9,"b":1}.
        String sent = URLEncoder.encode("{\"a\":" + slot + ",\"b\":" + event + "}", "UTF-8");
        TestServer.await(() -> TestServer.log().contains(sent));
    }

    /** The stand-in's offer of that slot as a sync makes it, its overlay image on disk. */
    protected AdConfig offer(int slot) throws Exception {
        // The stub's data file is read relative to the working directory, and every record in it
        // is parsed as an AdConfig.
        for (Object record : JsonParser.parseArray(AdConfig.class,
                new String(Files.readAllBytes(Paths.get("stubs/data/offers/sync.json")), "UTF-8"))) {
            AdConfig offer = (AdConfig) record;
            if (offer.slotId == slot) {
                // offerType is set to 1 and each URL is made absolute against the server base,
                // matching what OfferSyncTest expects a sync to store.
                offer.offerType = 1;
                offer.url = TestServer.url(offer.url);
                offer.iconUrl = TestServer.url(offer.iconUrl);
                offer.previewUrls = DisplayUtil.resolve(app, offer.previewUrls);
                offer.overlayImageUrl = TestServer.url(offer.overlayImageUrl);
                // The overlay image is downloaded at once, so overlays shown later find it already
                // on disk.
                DisplayUtil.downloadFile(offer.overlayImageUrl,
                        DisplayUtil.getOfferFile(app, Constants.OVERLAY_IMAGE_NAME, slot).getPath());
                return offer;
            }
        }
        // Null when the file has no offer for that slot.
        return null;
    }

    /** Stores the stand-in's two offers, so no sync in the test brings new ones to the overlays. */
    protected void storeOffers() throws Exception {
        DisplayUtil.saveOffer(app, offer(701));
        DisplayUtil.saveOffer(app, offer(702));
    }
}
