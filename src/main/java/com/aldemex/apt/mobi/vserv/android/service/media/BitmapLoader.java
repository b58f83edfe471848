/*
 * Loads the app-list part's fixed bitmaps from resources by a small integer index. The
 * index-to-resource mapping lives in one array, and every call decodes afresh, with no caching.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldemex.apt.mobi.vserv.android.service.R;

/**
 * The part's images by index: 1 and 5 the left and right edge tab, 2 the panel footer, 3 and 6
 * the left and right panel background, 7 the refresh button. Any other index gives null.
 */
public final class BitmapLoader {

    /**
     * Slots 0 and 4 hold 0 and mean "no image". Slots 3 and 6 point at the same panel drawable.
     */
    private static final int[] IMAGES = { 0, R.drawable.applist_tab_left, R.drawable.applist_footer,
            R.drawable.applist_panel, 0, R.drawable.applist_tab_right, R.drawable.applist_panel,
            R.drawable.applist_refresh };

    public static Bitmap loadBitmap(Context context, int index) {
        // Both out-of-range indexes and the 0 slots give null before decodeResource is reached.
        if (index < 1 || index >= IMAGES.length || IMAGES[index] == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), IMAGES[index]);
    }

    private BitmapLoader() {
    }
}
