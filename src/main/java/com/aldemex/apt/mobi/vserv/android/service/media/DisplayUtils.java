/*
 * Converts between dp and px using the current display density, and scales bitmaps to sizes given
 * in dp. Every method reads the metrics afresh from the context's resources.
 */
package com.aldemex.apt.mobi.vserv.android.service.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest px. Example: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        // Example: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to 3 dp, so a round trip
        // does not always return the starting value.
        return (int) (px / getDisplayMetrics(context).density + 0.5f);
    }

    /**
     * Scales to the given size in dp; null for a null bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int widthDp, int heightDp) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, dpToPx(context, widthDp), dpToPx(context, heightDp), true);
    }

    private DisplayUtils() {
    }
}
