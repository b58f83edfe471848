/*
 * Delegates dp-to-pixel conversion to home.util.DisplayUtil and reports the screen density in dots
 * per inch, such as 160 for mdpi or 320 for xhdpi.
 */
package com.aldemex.apt.mobi.vserv.android.service.util;

import android.content.Context;

public final class DisplayUtil
{
	public static int dpToPx(Context context, int dp)
	{
		return com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil.dpToPx(context, dp);
	}

	public static int getDensityDpi(Context context)
	{
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	private DisplayUtil()
	{
	}
}
