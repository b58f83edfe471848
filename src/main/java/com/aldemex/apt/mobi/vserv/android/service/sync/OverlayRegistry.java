/*
 * Holds the latest overlay width and height in one process-wide instance, created on first use.
 * updateSize overwrites both, and readers take the public fields directly.
 */
package com.aldemex.apt.mobi.vserv.android.service.sync;

import android.content.Context;

/**
 * Keeps the last size given for the overlay.
 */
public class OverlayRegistry {

    private static OverlayRegistry instance;
    /**
     * Both are 0 until updateSize is first called.
     */
    public int width, height;

    public static synchronized OverlayRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayRegistry();
        }
        return instance;
    }

    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
