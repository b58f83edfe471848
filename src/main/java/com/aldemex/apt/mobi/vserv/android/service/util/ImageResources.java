/*
 * Maps small indexes to drawable resources, so the offer screens refer to images by number.
 * getDrawable and getBitmap look the index up in IMAGES and load that resource. toDrawable wraps
 * an already loaded bitmap with the screen density. Slot 0 is filled so the numbering starts at 1.
 */
package com.aldemex.apt.mobi.vserv.android.service.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aldemex.apt.mobi.vserv.android.service.R;

/**
 * The offer screens' images by index, one table for util, ui.util and home.util.
 */
public final class ImageResources
{
	/**
	 * Slot 0 holds 0, which is no resource id, so getDrawable(0) throws
	 * Resources.NotFoundException. The usable indexes are 1 to 16, and any index outside 0..16
	 * throws ArrayIndexOutOfBoundsException. A new image belongs at the end so the existing
	 * indexes keep their meaning.
	 */
	private static final int[] IMAGES = {0,
		R.drawable.offer_more,                // 1 expand the description
		R.drawable.offer_button,              // 2 main button (nine-patch)
		R.drawable.offer_button_pressed,      // 3 main button pressed (nine-patch)
		R.drawable.offer_button_icon,         // 4 icon beside the main button's label
		R.drawable.offer_default_icon,        // 5 list icon until the real one is on disk
		R.drawable.offer_badge,               // 6 vendor badge
		R.drawable.offer_badge_pressed,       // 7 vendor badge pressed
		R.drawable.offer_share,               // 8 share button
		R.drawable.offer_share_pressed,       // 9 share button pressed
		R.drawable.offer_preview_placeholder, // 10 preview until it is on disk
		R.drawable.offer_dot,                 // 11 page dot
		R.drawable.offer_dot_selected,        // 12 page dot of the page shown
		R.drawable.offer_less,                // 13 collapse the description
		R.drawable.offer_info,                // 14 info button
		R.drawable.offer_info_pressed,        // 15 info button pressed
		R.drawable.offer_close};              // 16 the overlay's close button

	public static Drawable getDrawable(Context context, int index)
	{
		return context.getResources().getDrawable(IMAGES[index]);
	}

	public static Bitmap getBitmap(Context context, int index)
	{
		// decodeResource scales the bitmap from its drawable folder's density to the screen's.
		return BitmapFactory.decodeResource(context.getResources(), IMAGES[index]);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap)
	{
		// A null bitmap gives a null drawable rather than an empty one, so callers must check.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	private ImageResources()
	{
	}
}
