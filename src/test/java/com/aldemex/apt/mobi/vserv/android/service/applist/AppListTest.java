/*
 * Tests the app-list edge icon shown by CacheService and the offer list it opens, reading windows
 * from Robolectric's window manager. The l extra chooses the side, 1 for left and 2 for right. The
 * icon's height is kept in shared preferences, and the window's y is that height minus half the
 * screen height. Setup clears the static caches of ResourceLoader and AppListAdapter, so each test
 * loads icons and runs downloads afresh.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.download.ResourceLoader;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.sync.CacheService;
import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private Application app;
    /**
     * Half the screen height in pixels; a saved height equal to half puts the icon window at y 0.
     */
    private int half;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ResourceLoader.bitmapCache.clear();
        ResourceLoader.runningIds.clear();
        AppListAdapter.loadingKeys.clear();
        half = app.getResources().getDisplayMetrics().heightPixels / 2;
        TestServer.baseUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first window of that kind the window manager holds, or null. */
    private View window(Class kind) {
        idle();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (kind.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    private ServiceController<CacheService> start(int side) throws Exception {
        // Waits until the icon window exists, so callers can read it right away.
        ServiceController<CacheService> service = Robolectric.buildService(CacheService.class, new Intent().putExtra("l", side)).create().startCommand(0, 1);
        TestServer.await(() -> window(AbsoluteLayout.class) != null);
        return service;
    }

    private View icon() {
        return ((ViewGroup) window(AbsoluteLayout.class)).getChildAt(0);
    }

    private WindowManager.LayoutParams iconWindow() {
        return (WindowManager.LayoutParams) window(AbsoluteLayout.class).getLayoutParams();
    }

    /**
     * Returns -1 when no height has been saved yet.
     */
    private int savedY() {
        return app.getSharedPreferences(Constants.PREFS_NAME, 0).getInt(Constants.KEY_ICON_POSITION, -1);
    }

    private static void touch(View v, int action, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /**
     * A one-second hold, then a one-pixel move; the tests show this opens the confirm panel.
     */
    private void longPress() throws Exception {
        View icon = icon();
        touch(icon, MotionEvent.ACTION_DOWN, 200);
        Thread.sleep(1100);
        touch(icon, MotionEvent.ACTION_MOVE, 201);
    }

    @Test
    public void theIconShowsAtTheSavedHeightAndADragSavesANewOne() throws Exception {
        ServiceController<CacheService> service = start(1);
        assertEquals(Gravity.LEFT, iconWindow().gravity);
        assertEquals(0, iconWindow().y);
        // With nothing saved, the service stores the middle height, half, which is why the window
        // sits at y 0.
        assertEquals(half, savedY());

        View icon = icon();
        touch(icon, MotionEvent.ACTION_DOWN, 200);
        // A short gap followed by a 100-pixel move makes this a drag rather than the long press
        // that longPress performs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(icon, MotionEvent.ACTION_MOVE, 300);
        touch(icon, MotionEvent.ACTION_UP, 300);
        // The up event's raw y, 300, is saved, and the window moves to 300 - half, for example 300
        // - 400 = -100 on a screen 800 pixels tall.
        assertEquals(300, savedY());
        assertEquals(300 - half, iconWindow().y);

        service.destroy();
        assertNull(window(AbsoluteLayout.class));
        // The service restarts on the right side but keeps the saved height.
        start(2);
        assertEquals(Gravity.RIGHT, iconWindow().gravity);
        assertEquals(300 - half, iconWindow().y);
    }

    @Test
    public void aHiddenIconShowsAgain() throws Exception {
        OverlayController controller = new OverlayController(app, null, 1);
        controller.show();
        View layout = window(AbsoluteLayout.class);
        // hide keeps the window but sets it GONE, and show then reuses the same view instead of
        // adding a new window.
        controller.hide();
        assertEquals(View.GONE, layout.getVisibility());
        controller.show();
        assertSame(layout, window(AbsoluteLayout.class));
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void aLongPressAsksToHideTheIcon() throws Exception {
        start(1);
        longPress();
        // The icon window is gone while the confirm panel is up.
        assertNull(window(AbsoluteLayout.class));
        window(ConfirmDialogView.class).findViewWithTag(2).performClick();
        assertNull(window(ConfirmDialogView.class));
        assertNotNull(window(AbsoluteLayout.class));

        longPress();
        window(ConfirmDialogView.class).findViewWithTag(1).performClick();
        assertNull(window(ConfirmDialogView.class));
        assertNull(window(AbsoluteLayout.class));
        // Tag 1 stops CacheService itself, which Robolectric records as a stopped service.
        assertEquals(CacheService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aTapOpensTheOfferListWhoseRefreshAndOffersWork() throws Exception {
        start(2);
        icon().performClick();
        // A tap removes the icon while the list is open and passes the side on in extra l.
        assertNull(window(AbsoluteLayout.class));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("l", 0));

        ActivityController<OverlayActivity> activity = Robolectric.buildActivity(OverlayActivity.class, opened).setup();
        ListPanelView panel = (ListPanelView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        final AppListAdapter adapter = ListPanelView.listAdapter;
        assertEquals(4, adapter.getCount());
        TestServer.await(() -> {
            idle();
            return ResourceLoader.bitmapCache.size() == 4;
        });
        ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
        // Row 0 shows the very bitmap cached under key 1, not a copy of it.
        assertSame(ResourceLoader.bitmapCache.get(1), ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("Offer One", ((TextView) row.getChildAt(1)).getText().toString());

        // refresh: without a network only the message, with one a spin until the list is reloaded
        ImageView refresh = (ImageView) ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh.performClick();
        assertEquals(Constants.NO_NETWORK_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(refresh.getAnimation());
        shadowOf(cm).setActiveNetworkInfo(network);
        refresh.performClick();
        assertNotNull(refresh.getAnimation());
        TestServer.await(() -> {
            idle();
            // The reload is done when a new adapter has replaced the old one and autoRotate is
            // cleared, which ends the spin.
            return ListPanelView.listAdapter != adapter && !panel.autoRotate;
        });
        assertEquals(4, ListPanelView.listAdapter.getCount());

        // a tap on an offer downloads it and closes the list, which brings the icon back
        ViewGroup list = (ViewGroup) refresh.getParent();
        ((AppListView) list.getChildAt(0)).performItemClick(row, 1, 1);
        // Position 1 is the second offer, so the URL of offer2.apk is among the running downloads.
        assertTrue(ResourceLoader.runningIds.contains(TestServer.url("applist/apk/offer2.apk")));
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertNotNull(window(AbsoluteLayout.class));
        // Waits for the download to end so that it does not carry on into the next test.
        TestServer.await(() -> ResourceLoader.runningIds.isEmpty());
    }
}
