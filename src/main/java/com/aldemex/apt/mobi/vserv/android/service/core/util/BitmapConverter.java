/*
 * Wraps a bitmap as a Drawable built with the context's resources, so the drawable is scaled for
 * the display density.
 */
package com.aldemex.apt.mobi.vserv.android.service.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapConverter {

    /**
     * Null for a null bitmap, so the caller keeps the image it has.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private BitmapConverter() {
    }
}
