/*
 * Forwards image requests by index to the table in util.ImageResources, so an index means the same
 * here as there. getNinePatchDrawable casts what it gets back, so its index must name a nine-patch
 * such as 2 or 3; any other index throws ClassCastException.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * The offer screen's images, from the one table in util.ImageResources.
 */
public final class ImageResources
{
	public static Drawable getDrawable(Context context, int index)
	{
		return com.aldemex.apt.mobi.vserv.android.service.util.ImageResources.getDrawable(context, index);
	}

	public static Bitmap getBitmap(Context context, int index)
	{
		return com.aldemex.apt.mobi.vserv.android.service.util.ImageResources.getBitmap(context, index);
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context, int index)
	{
		return (NinePatchDrawable) getDrawable(context, index);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap)
	{
		return com.aldemex.apt.mobi.vserv.android.service.util.ImageResources.toDrawable(context, bitmap);
	}

	private ImageResources()
	{
	}
}
