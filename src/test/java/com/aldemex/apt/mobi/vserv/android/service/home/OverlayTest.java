/*
 * Shows offers through the DraggableOverlay singleton and checks placement, dragging, timing,
 * closing and what a tap does. Each test builds offers from OfferTestCase and displays them
 * through a sync, showFullScreen, showDialog or showOverlay. It then feeds touch events to
 * AdOverlayView.instance and advances the main looper's clock with idleFor to reach each timed
 * step. An offer's stored event, read back by URL, records what happened to it, and awaitSynced
 * waits until the server has seen the same value.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aldemex.apt.mobi.vserv.android.service.OfferTestCase;
import com.aldemex.apt.mobi.vserv.android.service.TestServer;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServerClient;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.AdOverlayView;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.TimedDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OverlayTest extends OfferTestCase {

    private DraggableOverlay overlay() {
        return DraggableOverlay.getInstance(app);
    }

    private static void touch(int action, int x, int y) {
        // Events go straight to the view instead of through a window, so the overlay's own touch
        // handling decides between a drag and a tap.
        AdOverlayView.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap() {
        touch(MotionEvent.ACTION_DOWN, 50, 200);
        // The UP lands 2 px and 1 px away from the DOWN, a move small enough to count as a tap
        // rather than a drag.
        touch(MotionEvent.ACTION_UP, 52, 201);
    }

    private static View closeButton() {
        // The close button is the second child of the overlay's first child.
        return ((ViewGroup) AdOverlayView.instance.getChildAt(0)).getChildAt(1);
    }

    private int stored(AdConfig offer) {
        // Reads the stored record, because the overlay updates the database copy and not the
        // test's AdConfig.
        return DisplayUtil.findByUrl(app, offer.url).event;
    }

    @Test
    public void syncedOffersFloatOneAtATimeAndCanBeDragged() throws Exception {
        offer(701);
        AdConfig second = offer(702);
        // both overlay images on disk: the sync queues 701, then 702
        ServerClient.getInstance(app).fetchInfo(DisplayUtil.getSyncPayload(app));
        // Idling lets the sync answer be handled, so the first queued offer is on screen before
        // the checks.
        idle();

        WindowManager.LayoutParams window = overlay().getLayoutParams();
        assertTrue(AdOverlayView.instance.isAttachedToWindow());
        // The 240 x 120 overlay is centred: on a 480 x 800 screen, x is 120 and y is 340.
        assertEquals((DisplayUtil.getScreenWidth(app) - 240) / 2, window.x);
        assertEquals((DisplayUtil.getScreenHeight(app) - 120) / 2, window.y);
        touch(MotionEvent.ACTION_DOWN, 50, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        int x = window.x;
        int y = window.y;
        touch(MotionEvent.ACTION_MOVE, 250, 300);
        touch(MotionEvent.ACTION_UP, 250, 300);
        // Only the second move is measured: going from (150, 250) to (250, 300) shifts the window
        // by 100 and 50.
        assertEquals(x + 100, window.x);
        assertEquals(y + 50, window.y);

        assertEquals(View.GONE, closeButton().getVisibility());
        // The close button stays hidden until 3000 ms have passed.
        idleFor(3000);
        assertEquals(View.VISIBLE, closeButton().getVisibility());
        idleFor(6000);
        // At 9 s (3000 + 6000 ms) the second offer is still waiting, with event -1.
        assertEquals(-1, stored(second));
        // the first closes itself after its 10 s; the second shows, for 120 s as its timeout is 0
        idleFor(1000);
        // At 10 s the first offer has closed itself and the second is showing, with event 0.
        assertEquals(0, stored(second));
        // 119 s after it appears the second offer is still up; one more second brings it to 120 s
        // and closes it.
        idleFor(119000);
        assertTrue(overlay().isShowing());
        idleFor(1000);
        assertFalse(overlay().isShowing());
        awaitSynced(701, 0);
        awaitSynced(702, 0);
    }

    @Test
    public void fullScreenAndDialogOffers() throws Exception {
        storeOffers();
        AdConfig offer = offer(701);
        overlay().showFullScreen(offer);
        idle();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay().getLayoutParams().width);
        assertTrue(AdOverlayView.instance.isAttachedToWindow());
        idleFor(3000);
        // The close button only works after the 3 s delay, so the clock is advanced first.
        closeButton().performClick();
        idle();
        assertFalse(AdOverlayView.instance.isAttachedToWindow());

        overlay().showDialog(Robolectric.buildActivity(Activity.class).setup().get(), offer);
        TimedDialog dialog = (TimedDialog) ShadowDialog.getLatestDialog();
        // Back is ignored before 3 s have passed and closes the dialog after that.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        idleFor(3000);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(overlay().isShowing());
    }

    @Test
    public void aTapOpensTheUrlStartsTheDownloadOrOpensTheDetailScreen() throws Exception {
        storeOffers();
        AdConfig offer = offer(701);
        // With action type 2, a tap opens the offer URL in a browser, hides the overlay and
        // records event 1.
        offer.actionType = 2;
        overlay().showOverlay(offer);
        tap();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(offer.url, browser.getDataString());
        assertFalse(overlay().isShowing());
        assertEquals(1, stored(offer));
        awaitSynced(701, 1);

        offer.actionType = 0;
        // With action type 0, a downloadOnTap of 1 sends the tap to a download; a value of 0 opens
        // DetailActivity, which receives the offer as a delimited string.
        offer.downloadOnTap = 1;
        overlay().showOverlay(offer);
        tap();
        TestServer.await(DisplayUtil.getOfferFile(app, DisplayUtil.getDownloadFileName(offer), 701)::exists);

        offer.downloadOnTap = 0;
        overlay().showOverlay(offer);
        tap();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        AdConfig opened = new AdConfig();
        assertTrue(opened.parseDelimited(detail.getStringExtra(Constants.EXTRA_OFFER)));
        assertEquals(offer.appName, opened.appName);
    }
}
