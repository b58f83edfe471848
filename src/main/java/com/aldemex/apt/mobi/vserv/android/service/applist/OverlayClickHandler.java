/*
 * Sends each click on by the clicked view's Integer tag. Tag 1, the confirm panel's positive
 * button, removes the panel and stops the service. Tag 2, the negative button, removes the panel,
 * rebuilds the icon and shows it again. Tag 3, the floating icon, opens the overlay activity.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Intent;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.sync.CacheService;
import com.aldemex.apt.mobi.vserv.android.service.sync.OverlayActivity;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;

public class OverlayClickHandler implements View.OnClickListener {
    final OverlayController overlay;

    public OverlayClickHandler(OverlayController overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener must carry an Integer tag; a tag of any other type
        // fails this cast.
        int tag = (Integer) v.getTag();

        switch (tag) {
        case 1:
            overlay.windowManager.removeView(overlay.panel);
            overlay.appContext.stopService(new Intent(overlay.appContext, AppUtils.resolveServiceClass(overlay.appContext, CacheService.class)));
            break;

        case 2:
            overlay.windowManager.removeView(overlay.panel);
            // A new overlay is needed because showConfirmPanel reused windowParams for the centred
            // panel.
            overlay.createOverlay(overlay.appContext, overlay.side);
            overlay.show();
            break;
        case 3:
            if (null != overlay.windowManager) {
                try {
                    // Failures, such as the layout not being attached, are ignored so that the
                    // activity still starts.
                    overlay.windowManager.removeView(overlay.overlayLayout);

                } catch (Exception exe) {
                }
                Intent intent = new Intent(overlay.appContext, AppUtils.resolveActivityClass(overlay.appContext, OverlayActivity.class));
                intent.putExtra("l", overlay.side);
                // Needed to start an activity from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                overlay.appContext.startActivity(intent);
                // Later hide() calls then leave the overlay visible.
                overlay.hideWhenCollapsed = false;
            }
            break;
        }

    }
}
