/*
 * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 11 dp gives (int)(16.5 +
 * 0.5) = 17.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import android.content.Context;

public final class DimenUtils {

	public static int toPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private DimenUtils() {
	}
}
