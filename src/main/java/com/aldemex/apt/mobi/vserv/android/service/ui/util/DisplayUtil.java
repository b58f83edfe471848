/*
 * Converts dp to pixels for the ui code by delegating to home.util.DisplayUtil, so every package
 * rounds alike.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.util;

import android.content.Context;

public final class DisplayUtil
{
	public static int dipToPx(Context context, int dip)
	{
		return com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil.dpToPx(context, dip);
	}

	private DisplayUtil()
	{
	}
}
