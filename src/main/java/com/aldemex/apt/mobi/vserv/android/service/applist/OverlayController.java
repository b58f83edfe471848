/*
 * Owns the floating icon window and the confirm panel window, and holds the touch state that
 * DragTouchListener and OverlayClickHandler read and write. The constructor starts a background
 * app scan and builds the icon layout. show() attaches it to the window manager, hide() only marks
 * it GONE, and showConfirmPanel() swaps the icon window for a centred panel. The window manager,
 * context, item list and layout are static, so a new instance replaces what earlier ones set, and
 * removeOverlay acts on the latest layout.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayRegistry;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;

import java.util.List;

public class OverlayController {
    static WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    static Context appContext;
    public static List items;
    static AbsoluteLayout overlayLayout;
    private FloatingIconView iconView;
    private AbsoluteLayout.LayoutParams iconLayoutParams;
    public static boolean visible = false;

    ConfirmDialogView panel;

    /**
     * Last raw touch position seen by a move event; the drag code saves the icon's height from
     * rawY.
     */
    float rawX, rawY;
    float downRawX, downRawY;
    /**
     * Height, in dp, of the bands at the top and bottom of the screen where dragging is ignored.
     */
    int edgeMarginDp = 65;
    boolean hideWhenCollapsed = true;
    /**
     * Set to true 100 ms after a press and to false 100 ms after the release, by the posted
     * runnables.
     */
    boolean dragEnabled = false;
    int side;

    private static boolean shown = false;

    public OverlayController(Context context, List items, int side) {
        this.appContext = context.getApplicationContext();
        this.items = items;
        this.side = side;

        preloadResources(context);
        createOverlay(context, side);
    }

    /**
     * Detaches the icon and reports the overlay size to OverlayRegistry; removeView throws when
     * the layout is not attached, and that or any other exception is ignored.
     */
    public static void removeOverlay() {
        try {
            if (null != windowManager && null != overlayLayout) {
                windowManager.removeView(overlayLayout);
                OverlayRegistry.getInstance(appContext).updateSize(AppUtils.getOverlayWidth(appContext), AppUtils.getOverlayHeight(appContext));
            }
        } catch (Exception exe) {
        }
    }

    private void preloadResources(Context context) {
        new Thread(new OverlayStarter(this, context)).start();
    }

    /**
     * Rebuilds the icon window from scratch, with new params, a new icon view and a new layout,
     * but does not attach it; show() does that.
     */
    final void createOverlay(Context context, int side) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        clickHandler = new OverlayClickHandler(this);
        windowParams = new WindowManager.LayoutParams();

        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the window go to
        // whatever lies underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
        int height = metrics.heightPixels, width = metrics.widthPixels;
        int[] iconPositions = AppUtils.getIconPosition(context);
        int top = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        top = sharedPreferences.getInt(Constants.KEY_ICON_POSITION, -666);
        // -666 means no position has been saved yet
        if (top == -666) {
            AppUtils.saveIconPosition(context, 0, iconPositions[1]);
        }
        windowParams.x = iconPositions[0];
        // The saved y is absolute, while the window's y is an offset from the screen centre; on a
        // 1920 px screen a saved 1200 becomes 240.
        windowParams.y = iconPositions[1] - (height / 2);
        if (side == 1) {
            windowParams.gravity = Gravity.LEFT;
        } else if (side == 2) {
            windowParams.gravity = Gravity.RIGHT;
        }

        windowParams.width = DisplayUtils.dpToPx(context, 40);
        windowParams.height = DisplayUtils.dpToPx(context, 80);

        iconView = new FloatingIconView(context, side);
        iconView.setOnTouchListener(new DragTouchListener(this));
        iconView.setOnClickListener(clickHandler);
        // Tag 3 sends taps on the icon to OverlayClickHandler's case that starts the activity.
        iconView.setTag(3);

        overlayLayout = new AbsoluteLayout(context);
        iconLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
                DisplayUtils.dpToPx(context, 80),
                0, 0);
        overlayLayout.addView(iconView, iconLayoutParams);

    }

    public void show() {
        if (null != iconView) {
            // The window is added only when the icon view exists and is not attached yet (as after
            // hide), but shown is set either way.
            overlayLayout.setVisibility(View.VISIBLE);
            if (null == overlayLayout.getParent()) {
                windowManager.addView(overlayLayout, windowParams);
            }
        }
        shown = true;
    }

    public void hide() {
        // When hideWhenCollapsed is false, as after the icon was tapped, the layout stays visible
        // and only the flag is cleared.
        if (hideWhenCollapsed && null != iconView) {
            overlayLayout.setVisibility(View.GONE);
        }
        shown = false;
    }

    public void showConfirmPanel() {
        // The panel reuses windowParams and overwrites the icon's position and size, so bringing
        // back the icon needs createOverlay again.
        windowManager.removeView(overlayLayout);
        windowParams.x = windowParams.y = 0;
        windowParams.width = DisplayUtils.dpToPx(appContext, 200);
        windowParams.height = DisplayUtils.dpToPx(appContext, 200);
        windowParams.gravity = Gravity.CENTER;
        panel = new ConfirmDialogView(appContext);
        // Uses the same handler as the icon, so the panel's buttons, tagged 1 and 2, reach
        // OverlayClickHandler.
        panel.setButtonListener(clickHandler);
        windowManager.addView(panel, windowParams);

    }

    OverlayClickHandler clickHandler = null;

    int longPressMillis = 1000;
    /**
     * System time when the current press began, or 0 when no press is in progress; a long press is
     * only detected while it is non-zero.
     */
    long pressStartTime = 0;
    /**
     * maxMove is the largest vertical distance, in pixels, from touchStartY during the current
     * press.
     */
    float maxMove = 0, touchStartY = 0;
}
