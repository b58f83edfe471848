/*
 * Decodes offer images from disk paths. loadBitmap gives null for a missing or unreadable file.
 * loadImage puts the preview placeholder, index 10 of the shared image table, in its place.
 * loadFromFile wraps the bitmap as a drawable, which is null when the file does not decode.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.aldemex.apt.mobi.vserv.android.service.ui.util.ImageResources;

/**
 * Images of the offer screens from files on disk.
 */
public final class ImageLoader {

	/**
	 * null when the file is missing or is no image.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		// Decodes the whole image at full size, with no sampling.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Never null: the preview placeholder stands in for an unreadable file.
	 */
	public static Bitmap loadImage(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		return bitmap != null ? bitmap : ImageResources.getBitmap(context, 10);
	}

	public static Drawable loadFromFile(Context context, String path) {
		// toDrawable returns null for a null bitmap, so a missing file gives a null drawable.
		return ImageResources.toDrawable(context, loadBitmap(context, path));
	}

	private ImageLoader() {
	}
}
