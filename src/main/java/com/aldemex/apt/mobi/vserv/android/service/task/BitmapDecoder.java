/*
 * Turns an icon file on disk into a drawable, or returns the platform's default app icon when the
 * file is missing or does not decode.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDecoder {

	/**
	 * The icon stored at path, or the default app icon when it does not decode.
	 */
	public static Drawable decodeFile(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
		// Passing the resources gives the drawable the screen density, so it scales like other
		// resources rather than as a 160-dpi bitmap.
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private BitmapDecoder() {
	}
}
