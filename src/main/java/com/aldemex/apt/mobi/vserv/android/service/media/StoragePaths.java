/*
 * Holds the part's storage folder in shared static state, and answers whether any network is
 * connected.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

import android.content.Context;

import java.io.File;

/**
 * appDir is the part's folder, set by CacheService when it starts.
 */
public final class StoragePaths {

    /**
     * Null until CacheService.onCreate runs, and still null there when getExternalFilesDir cannot
     * provide external storage.
     */
    public static File appDir;

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.getActiveNetwork(context) != null;
    }

    private StoragePaths() {
    }
}
