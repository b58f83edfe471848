/*
 * Handles touches on the floating icon: it moves the icon's window up and down with the finger,
 * saves the final height, and turns a still long press into the confirm panel. All touch state
 * lives in fields of the shared OverlayController. Dragging only takes effect after
 * EnableDragRunnable has run, 100 ms after the finger goes down.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;

class DragTouchListener implements View.OnTouchListener {
    final OverlayController overlay;
    int screenHeight;
    DisplayMetrics metrics;

    DragTouchListener(OverlayController overlay) {
        super();
        this.overlay = overlay;
        metrics = DisplayUtils.getDisplayMetrics(overlay.appContext);
        screenHeight = metrics.heightPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            overlay.downRawX = event.getRawX();
            overlay.downRawY = event.getRawY();
            overlay.maxMove = 0;
            overlay.touchStartY = event.getY();
            overlay.pressStartTime = System.currentTimeMillis();
            // Dragging is switched on only after 100 ms, so a touch lifted sooner never moves the
            // window.
            new Handler().postDelayed(new EnableDragRunnable(this), 100);
            break;
        case MotionEvent.ACTION_UP:
            overlay.pressStartTime = 0;

            // The position is saved only while dragging is enabled and the last moved y lies at
            // least edgeMarginDp from both the top and bottom edges; rawY here comes from the last
            // move event, not from this lift.
            if (overlay.dragEnabled && overlay.rawY <= (screenHeight - DisplayUtils.dpToPx(overlay.appContext, overlay.edgeMarginDp))
                    && overlay.rawY >= DisplayUtils.dpToPx(overlay.appContext, overlay.edgeMarginDp)) {
                AppUtils.saveIconPosition(overlay.appContext, 0, (int) (overlay.rawY));
            }
            new Handler().postDelayed(new DisableDragRunnable(this), 100);
            break;

        case MotionEvent.ACTION_MOVE:
            // Moves inside edgeMarginDp (65 dp) of either screen edge are ignored entirely, so the
            // icon cannot be dragged into those bands.
            if (y > (screenHeight - DisplayUtils.dpToPx(overlay.appContext, overlay.edgeMarginDp))
                    || y < (DisplayUtils.dpToPx(overlay.appContext, overlay.edgeMarginDp))) {
                break;
            }

            if (Math.abs(event.getY() - overlay.touchStartY) > overlay.maxMove) {
                overlay.maxMove = Math.abs(event.getY() - overlay.touchStartY);
            }
            // Counts as a long press when held longer than longPressMillis (1000 ms) while the
            // finger's vertical travel stayed under 10 px.
            if (overlay.pressStartTime != 0 && (System.currentTimeMillis() - overlay.pressStartTime > overlay.longPressMillis)
                    && overlay.maxMove < 10) {
                overlay.showConfirmPanel();
            }

            overlay.rawX = event.getRawX();
            overlay.rawY = event.getRawY();

            int downDiffX = (int) (overlay.rawX - overlay.downRawX);
            int downDiffY = (int) (overlay.rawY - overlay.downRawY);
            if (overlay.dragEnabled) {
                // Turns the absolute y into an offset from the screen centre, the same form
                // createOverlay uses; with a 1920 px screen and rawY 1200, y becomes 240.
                overlay.windowParams.y = (int) (overlay.rawY - screenHeight / 2);
                // The window moves only once the finger is more than 10 px, vertically, away from
                // where it went down.
                if (Math.abs(downDiffY) > 10 && null != OverlayController.overlayLayout) {
                    try {
                        overlay.windowManager.updateViewLayout(overlay.overlayLayout, overlay.windowParams);
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }

                }
            }

            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Returning false leaves the event to the view's own handling, so a tap still reaches the
        // click listener for tag 3.
        return false;

    }

}
