/*
 * Drives each part of the SDK in turn inside one Robolectric test, the way a host app would,
 * against the stub server that TestServer starts. Each step is printed with a [host] prefix and
 * screenshots are saved under target/. run must call the steps in its order: the download and
 * copy, then the app-list edge icon and its list, then the kiosk grid, then the offers synced by
 * Hs with their overlays and detail screens. Every wait goes through TestServer.await, and most
 * waits idle the main looper on each poll so that posted callbacks run while background work
 * finishes. window and grid find views held by the window manager or inside a screen, and savePng
 * renders any laid-out view to a PNG.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.applist.AppListAdapter;
import com.aldemex.apt.mobi.vserv.android.service.applist.ConfirmDialogView;
import com.aldemex.apt.mobi.vserv.android.service.applist.ListPanelView;
import com.aldemex.apt.mobi.vserv.android.service.download.ResourceLoader;
import com.aldemex.apt.mobi.vserv.android.service.download2.KioskHelper;
import com.aldemex.apt.mobi.vserv.android.service.home.DetailActivity;
import com.aldemex.apt.mobi.vserv.android.service.home.DraggableOverlay;
import com.aldemex.apt.mobi.vserv.android.service.home.Hs;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.s.download.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.s.download.FileCopyLauncher;
import com.aldemex.apt.mobi.vserv.android.service.s.download.ProgressListener;
import com.aldemex.apt.mobi.vserv.android.service.sync.CacheService;
import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayActivity;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.AdOverlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The host's part only, run by start.sh under Robolectric against the stand-in server: each part
 * of the SDK is started as a host app would start it, and what happens is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * Set at the start of run and shared by every step and helper, so no helper may be called
     * before run assigns it.
     */
    private Context context;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // baseUrl also starts the stub server if nothing answers yet, so it must run before any
        // step sends a request.
        System.out.println("base URL: " + TestServer.baseUrl());
        downloadAndCopy();
        appList();
        kiosk();
        offers();
    }

    private static void say(String line) {
        System.out.println("[host] " + line);
    }

    /** s/download: a file from the stand-in, then a copy of it. */
    private void downloadAndCopy() throws Exception {
        // The instance is obtained with the app context before any DownloadTask starts; its return
        // value is not kept.
        DownloadManager.getInstance(context);
        final File target = new File(context.getFilesDir(), "sample.bin");
        final DownloadTask task = new DownloadTask(TestServer.url("files/sample.bin"), target, 0);
        task.setListener(new ProgressListener() {
            @Override
            public void onBytesRead(DownloadTask t, long length) {
            }

            @Override
            public void onStatusChanged(DownloadTask t, int status) {
                // Every state change is printed, but only state 4, the one the wait below treats
                // as finished, also prints the size of the written target file.
                say("s/download state " + status + (status == 4 ? ", " + target.length() + " bytes" : ""));
            }
        });
        task.start();
        // Polls the task's own state rather than relying on the listener, and fails after ten
        // seconds through TestServer.await if state 4 is never reached.
        TestServer.await(() -> task.getState() == 4);

        // A one-element array lets the anonymous handler set a flag that the lambda below can
        // read, because captured locals must be effectively final.
        final boolean[] copied = new boolean[1];
        // Bound to the main looper, so its message is handled only when that looper is idled,
        // which the wait below does on every poll.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                copied[0] = true;
            }
        };
        File copy = new File(context.getFilesDir(), "sample-copy.bin");
        // The handler and one of its own messages are handed over; the wait below expects that
        // message to reach handleMessage once the copy has finished.
        new FileCopyLauncher().copyFileAsync(target.getPath(), copy.getPath(), handler, handler.obtainMessage());
        TestServer.await(() -> {
            // The main looper does not run by itself in the test, so without this idle the message
            // would stay queued and the flag would never change.
            shadowOf(Looper.getMainLooper()).idle();
            return copied[0];
        });
        say("copied to " + copy.getName() + ", " + copy.length() + " bytes");
    }

    /** App list: the host starts CacheService; the edge icon, its confirm panel, the offer list. */
    private void appList() throws Exception {
        // Granted before the service is created, so the service already has the phone-state
        // permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Extra l = 1 puts the icon on the left edge (AppListTest asserts Gravity.LEFT for 1), and
        // create is followed by startCommand in the order Android uses.
        ServiceController<CacheService> service = Robolectric.buildService(CacheService.class, new Intent().putExtra("l", 1)).create().startCommand(0, 1);
        // The icon lives in an AbsoluteLayout added to the window manager, so that window
        // appearing is the sign that the service is up.
        TestServer.await(() -> window(AbsoluteLayout.class) != null);
        say("CacheService started: edge icon shown at the left");
        savePng(window(AbsoluteLayout.class), "applist-icon.png");

        View icon = ((ViewGroup) window(AbsoluteLayout.class)).getChildAt(0);
        // The press is held for over a second before a one-pixel move; AppListTest shows that this
        // sequence removes the icon window and opens the confirm panel.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 200, 0));
        Thread.sleep(1100);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 201, 0));
        say("long press: confirm panel");
        savePng(window(ConfirmDialogView.class), "applist-confirm.png");
        // Tag 2 is the button that keeps the icon: the confirm window closes and the icon window
        // comes back, as AppListTest checks.
        window(ConfirmDialogView.class).findViewWithTag(2).performClick();
        say("\"No\": icon back");

        ((ViewGroup) window(AbsoluteLayout.class)).getChildAt(0).performClick();
        // The tap on the icon starts OverlayActivity through an intent that Robolectric records
        // but does not launch, so the activity is built from that intent here.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<OverlayActivity> activity = Robolectric.buildActivity(OverlayActivity.class, list).setup();
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Done when every listed offer has a cached bitmap and no icon load is pending, for
            // example 4 rows and 4 cached bitmaps; both collections are static and shared by the
            // whole app.
            return ResourceLoader.bitmapCache.size() == ListPanelView.listAdapter.getCount() && AppListAdapter.loadingKeys.isEmpty();
        });
        // A further 100 ms of looper time lets the last posted updates run before the screenshot
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        say("tap: OverlayActivity lists " + ListPanelView.listAdapter.getCount() + " offers with their icons");
        savePng(activity.get().getWindow().getDecorView(), "applist-list.png");
        // The activity is taken through its full teardown before the service is destroyed, so the
        // later steps start with no app-list windows left.
        activity.pause().stop().destroy();
        service.destroy();
        say("list closed, CacheService stopped: icon removed");
    }

    /**
     * Idles first so that pending window adds and removes are applied, then returns the first view
     * of that class the shadow window manager holds, or null; the raw Class parameter accepts any
     * view type.
     */
    private View window(Class kind) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (kind.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    private static void savePng(View view, String name) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        FileOutputStream out = new FileOutputStream("target/" + name);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        say("saved target/" + name);
    }

    /** launcher/ui: the app kiosk grid as the content of a plain host Activity. */
    private void kiosk() throws Exception {
        // Storage is reported as mounted before the kiosk is shown, because its icons are written
        // as files under the download directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KioskHelper.showKioskView(activity);
        say("kiosk shown, loading its apps");
        // The kiosk panel is taken as the first child of the content frame and its third child as
        // the grid; if the panel's child order changes, the cast below fails.
        final ViewGroup panel = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final GridView grid = (GridView) panel.getChildAt(2);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Done when the grid is visible and has built one child view per item, which means its
            // app list has been loaded and laid out.
            return grid.getVisibility() == View.VISIBLE && grid.getChildCount() == grid.getCount();
        });
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            AdInfo app = (AdInfo) grid.getItemAtPosition(i);
            // Uses the app's name, falling back to title when name is null or empty; entries are
            // joined with a comma, and none goes before the first.
            names.append(i == 0 ? "" : ", ").append(app.name != null && !app.name.isEmpty() ? app.name : app.title);
        }
        say("kiosk grid: " + names);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < grid.getCount(); i++) {
                // Each app's icon is expected in that app's own folder from
                // getDownloadDir(offerId), at ICON_DIR plus ICON_FILE; the wait ends only when
                // every icon exists.
                if (!new File(AppUtils.getDownloadDir(((AdInfo) grid.getItemAtPosition(i)).offerId), Constants.ICON_DIR + Constants.ICON_FILE).exists()) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // getDownloadDir(0) is used only for its parent, the folder that holds every app's folder.
        say("kiosk icons stored, one folder an app, under " + new File(AppUtils.getDownloadDir(0)).getParent());
        savePng(panel, "kiosk.png");
    }

    /** Offers: the host starts Hs, whose sync brings the offers; an offer's APK is downloaded. */
    private void offers() throws Exception {
        // The same three grants that OfferTestCase gives before each offers test.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        say("starting Hs (its sync request is the stand-in's \"report GET /offers/sync\" line)");
        // Hs is started and not kept; its sync runs on its own and stores the offers that are read
        // below.
        Robolectric.buildService(Hs.class).create().startCommand(0, 1);
        // The starrunner offer arriving is taken as the sign that the sync stored its answer;
        // puzzlegarden is read right after it without a separate wait.
        TestServer.await(() -> DisplayUtil.findByPackage(context, "com.example.starrunner") != null);
        for (String pkg : new String[] {"com.example.puzzlegarden", "com.example.starrunner"}) {
            AdConfig offer = DisplayUtil.findByPackage(context, pkg);
            say("offer received: slot " + offer.slotId + " \"" + offer.appName + "\" (" + pkg + "), APK " + offer.url);
        }
        final AdConfig offer = DisplayUtil.findByPackage(context, "com.example.starrunner");
        DisplayUtil.startDownload(context, offer);
        // The path is built from the offer's download file name and its slot, and the wait below
        // treats the file appearing there as the end of the download.
        final File apk = DisplayUtil.getOfferFile(context, DisplayUtil.getDownloadFileName(offer), offer.slotId);
        TestServer.await(apk::exists);
        say("APK of slot " + offer.slotId + " downloaded: " + apk.getName() + ", " + apk.length() + " bytes");

        // the synced offers float as overlays; a tap opens the detail screen (or the APK download)
        Intent detail = null;
        // Each pass waits for an overlay, lets it settle, saves it as offer-overlay-<i>.png and
        // taps it; the loop ends at the first tap that records a started activity, and i only
        // numbers the screenshots.
        for (int i = 0; detail == null; i++) {
            TestServer.await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return DraggableOverlay.getInstance(context).isShowing();
            });
            // Three seconds of looper time let any timed work posted by the overlay run before it
            // is measured and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AdOverlayView overlay = AdOverlayView.instance;
            say("overlay shown: " + overlay.getWidth() + "x" + overlay.getHeight() + " px");
            savePng(overlay, "offer-overlay-" + i + ".png");
            // A down and an up at the same point 10 ms apart form a tap rather than a drag.
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
            detail = shadowOf((Application) context).getNextStartedActivity();
            say("tapped: " + (detail == null ? "its APK download started" : "DetailActivity opened"));
        }
        // The recorded intent is launched by hand, as Robolectric does not start activities by
        // itself.
        Activity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // its icon and previews arrive through download3
        final File preview = new File(apk.getParentFile().getParentFile(), "701/1_preview.img");
        TestServer.await(preview::exists);
        // Real time passes first and then looper time, so work finishing on other threads and the
        // callbacks it posts both complete before the screenshot.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        savePng(activity.getWindow().getDecorView(), "offer-detail.png");

        // a tap on a related offer in the grid opens that offer's detail screen
        final GridView grid = grid(activity.getWindow().getDecorView());
        // Waits until the grid has an adapter and is shown, which marks the related offers as
        // delivered.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE;
        });
        AdConfig related = (AdConfig) grid.getItemAtPosition(0);
        // performItemClick needs a view, so one is built from the adapter instead of relying on
        // the grid's laid-out children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The related screen's intent is recorded on the detail activity, so it is read from that
        // activity's shadow and launched by hand.
        Activity relatedScreen = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        say("related offer tapped: \"" + related.appName + "\" (" + related.packageName + "), its DetailActivity opened");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        savePng(relatedScreen.getWindow().getDecorView(), "offer-related.png");
    }

    /**
     * Depth-first search: the children of a ViewGroup are searched, in order, before the view
     * itself, so the first GridView in child order is returned, or null when there is none.
     */
    private static GridView grid(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof GridView ? (GridView) view : null;
    }
}
