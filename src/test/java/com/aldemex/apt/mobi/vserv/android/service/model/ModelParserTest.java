/*
 * Checks the JSON models: a DeviceInfo built from the application context, and ModelParser turning
 * the server's offer answer into AdConfig objects and an ErrorInfo. The same answer string feeds
 * both parsers, so the offer list and the error sit side by side in one JSON object. A missing key
 * or a malformed list gives null rather than an exception.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.sync.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

    @Test
    public void deviceInfoBuildsFromAContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before DeviceInfo is built, so the phone-state fields can be
        // read when it collects its values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JSONObject json = new DeviceInfo(app).toJson();
        assertEquals(app.getPackageName(), json.getString("r"));
        assertEquals("vserv service", json.getString("o"));
        assertEquals("1.0.9", json.getString("f"));
        // The "i" field holds the display width in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, json.getInt("i"));
        assertTrue(json.has("n"));
    }

    @Test
    public void theOfferAnswerParsesToOffersAndAnErrorAndAnAbsentKeyToNull() throws Exception {
        String answer = NetworkUtils.request(TestServer.url("applist/offers"), null);
        JsonModel[] offers = ModelParser.parseArray(AdConfig.class, answer);
        assertEquals(4, offers.length);
        AdConfig first = (AdConfig) offers[0];
        assertEquals("Offer One", first.title);
        assertEquals(1, first.type);
        assertEquals("icons/offer1.png", first.iconUrl);
        assertEquals("apk/offer1.apk", first.clickUrl);
        // This answer gives the first offer a priority of -1.
        assertEquals(-1, first.priority);
        assertTrue(first.enabled);
        ErrorInfo error = (ErrorInfo) ModelParser.parseObject(ErrorInfo.class, answer);
        assertEquals(0, error.code);
        assertEquals("ok", error.message);

        // An answer without the error key gives null, as does one without the offer key or one
        // whose list holds a non-object.
        assertNull(ModelParser.parseObject(ErrorInfo.class, "{\"c\":[]}"));
        assertNull(ModelParser.parseArray(AdConfig.class, "{\"e\":{}}"));
        assertNull(ModelParser.parseArray(AdConfig.class, "{\"c\":[1]}"));
    }
}
