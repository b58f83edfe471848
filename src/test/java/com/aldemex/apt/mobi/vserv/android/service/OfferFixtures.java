package com.aldemex.apt.mobi.vserv.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServerClient;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The offers part's test set-up: what the host grants and mounts, and a fresh process (no
 * singletons left from an earlier test).
 */
public final class OfferFixtures {

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String svc = "com.aldemex.apt.mobi.vserv.android.service.";
        for (String field : new String[] {"download3.DownloadManager.instance", "adsync.ApiClient.instance",
                "adsync.ServerClient.instance", "home.NetworkEventReceiver.serviceClass",
                "home.NetworkEventReceiver.lastConnectivityTime"}) {
            set(svc + field, null);
        }
        ((Collection) get(svc + "home.NetworkEventReceiver.listeners")).clear();
        TestServer.baseUrl();
        return app;
    }

    private static Field field(String name) throws Exception {
        int dot = name.lastIndexOf('.');
        Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
        field.setAccessible(true);
        return field;
    }

    public static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    public static void set(String name, Object value) throws Exception {
        Field field = field(name);
        field.set(null, value == null && field.getType() == long.class ? 0L : value);
    }

    /** What the stand-in logged so far (its reports carry the query). */
    public static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/stub-server.log")), "UTF-8");
    }

    /** Syncs as the SDK does, then gives the stored offer of that slot. */
    public static AdConfig syncedOffer(Application app, int slot) throws Exception {
        ServerClient.getInstance(app).fetchInfo(DisplayUtil.getSyncPayload(app));
        return DisplayUtil.findById(app, TestServer.url("offers/apk/app" + slot + ".apk"));
    }

    private OfferFixtures() {
    }
}
