/*
 * Forwards image lookups to the shared util.ImageResources helper, so the home list's images come
 * from that single table. It adds no logic of its own.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The list's images, from the one table in util.ImageResources.
 */
public final class ImageResources
{
	/**
	 * The index is passed through unchanged, so its meaning and its out-of-range result are
	 * whatever the shared helper decides.
	 */
	public static Bitmap loadBitmap(Context context, int index)
	{
		return com.aldemex.apt.mobi.vserv.android.service.util.ImageResources.getBitmap(context, index);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap)
	{
		return com.aldemex.apt.mobi.vserv.android.service.util.ImageResources.toDrawable(context, bitmap);
	}

	private ImageResources()
	{
	}
}
