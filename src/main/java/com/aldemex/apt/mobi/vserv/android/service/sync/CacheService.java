/*
 * Runs the app-list part as a sticky service with two kinds of start. A start carrying EXTRA_KEY
 * hands the stored download's extras straight to DownloadLauncher. The first plain start fetches
 * offers on a worker thread, shows the edge overlay on the main thread, then dispatches any stored
 * downloads. onCreate must run first, since it creates OfferDatabase and sets StoragePaths.appDir,
 * which the downloads use.
 */
package com.aldemex.apt.mobi.vserv.android.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.aldemex.apt.mobi.vserv.android.service.applist.OverlayController;
import com.aldemex.apt.mobi.vserv.android.service.download.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.download.OfferDatabase;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.StoragePaths;
import com.aldemex.apt.mobi.vserv.android.service.model.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.model.DeviceInfo;
import com.aldemex.apt.mobi.vserv.android.service.model.ErrorInfo;
import com.aldemex.apt.mobi.vserv.android.service.model.JsonModel;
import com.aldemex.apt.mobi.vserv.android.service.model.ModelParser;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Started by the host (extra "l": the edge, 1 left or 2 right): loads the offers, shows the edge
 * icon with them and resumes the stored downloads. Started with a stored download's extras (by
 * OfferDatabase.dispatchPending(1)), it starts that download. Stopping it removes the icon.
 */
public class CacheService extends Service {

    /**
     * Guards against repeated plain starts building a second overlay or fetching again. It is not
     * reset on later starts, only when a new service instance is created.
     */
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On the main thread, so OfferDatabase's handler gets the main looper.
        new OfferDatabase(getApplicationContext());
        StoragePaths.appDir = getExternalFilesDir(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Download restarts are served even after the overlay is up, because they bypass the
        // started check.
        if (intent != null && intent.hasExtra(Constants.EXTRA_KEY)) {
            DownloadLauncher.startDownload(intent.getStringExtra(Constants.EXTRA_KEY), getApplicationContext(),
                    intent.getIntExtra(Constants.EXTRA_MODE, 1), intent.getStringExtra(Constants.EXTRA_PREF_KEY),
                    intent.getIntExtra(Constants.COLUMN_TYPE, 0), intent.getStringExtra(Constants.COLUMN_NAME));
        } else if (!started) {
            started = true;
            // A sticky restart can deliver a null intent, so the edge falls back to 1, the left
            // side.
            final int side = intent != null ? intent.getIntExtra("l", 1) : 1;
            final Handler handler = new Handler(Looper.getMainLooper());
            // Network I/O happens off the main thread. Android forbids it on the main thread, and
            // it would also block the UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List items = loadOffers(CacheService.this);
                    // The overlay is built on the main looper, because views must be created and
                    // added on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new OverlayController(CacheService.this, items, side).show();
                        }
                    });
                    // This runs on the worker thread after posting, so dispatching may start
                    // before the overlay appears.
                    if (OfferDatabase.hasRecords(CacheService.this)) {
                        OfferDatabase.dispatchPending(2);
                    }
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay through a static call, so the overlay does not outlive the service.
        OverlayController.removeOverlay();
        super.onDestroy();
    }

    /**
     * Posts the device details to the offers endpoint and returns its offers (AdConfig), empty
     * when there are none or the request fails. Relative icon and APK urls are resolved against
     * the endpoint.
     */
    public static List loadOffers(Context context) {
        List items = new ArrayList();
        try {
            DeviceInfo device = new DeviceInfo(context);
            String url = NetworkUtils.serverUrl(context, Constants.OFFERS_PATH);
            String answer = NetworkUtils.request(url, new JSONObject().put(device.getJsonKey(), device.toJson()).toString());
            // A server error is only logged. The same answer is still parsed for offers, so an
            // error and offers can arrive together.
            ErrorInfo error = (ErrorInfo) ModelParser.parseObject(ErrorInfo.class, answer);
            if (error != null) {
                Log.d(Constants.LOG_TAG, Constants.LOG_PREFIX + error);
            }
            JsonModel[] offers = ModelParser.parseArray(AdConfig.class, answer);
            for (int i = 0; offers != null && i < offers.length; i++) {
                AdConfig offer = (AdConfig) offers[i];
                // new URL(base, spec) keeps absolute urls unchanged and resolves relative ones.
                // Example: .../applist/offers with img/a.png gives .../applist/img/a.png.
                offer.iconUrl = offer.iconUrl == null ? null : new URL(new URL(url), offer.iconUrl).toString();
                offer.clickUrl = offer.clickUrl == null ? null : new URL(new URL(url), offer.clickUrl).toString();
                items.add(offer);
            }
        } catch (Exception e) {
            // Any exception ends the loop, but offers already added are kept, so the list may be
            // partial rather than empty.
            e.printStackTrace();
        }
        return items;
    }
}
