/*
 * Runs on the background thread that OverlayController's constructor starts, and builds the
 * LauncherAppScanner instance. It does so only while launcherActivities is still null, so later
 * controllers skip the scan.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.media.LauncherAppScanner;

class OverlayStarter implements Runnable {
    final OverlayController overlay;
    final Context context;

    OverlayStarter(OverlayController overlay, Context context) {
        super();
        this.overlay = overlay;
        this.context = context;
    }

    @Override
    public void run() {
        if (LauncherAppScanner.launcherActivities == null) {
            LauncherAppScanner.getInstance(context);
        }
    }
}
