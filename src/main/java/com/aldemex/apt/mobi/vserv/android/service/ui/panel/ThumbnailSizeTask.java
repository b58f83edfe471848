/*
 * Runs after layout to give a thumbnail button a height that keeps the first bitmap's aspect ratio
 * at the button's laid-out width.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

class ThumbnailSizeTask implements Runnable{
	final ThumbnailStrip strip;
	final List bitmaps;
	final LinearLayout.LayoutParams params;
	ThumbnailSizeTask(ThumbnailStrip strip, List bitmaps, LinearLayout.LayoutParams params) {
		this.strip = strip;
		this.bitmaps = bitmaps;
		this.params = params;
	}

	public void run()
	{
		int viewWidth = strip.button.getWidth();
		int bitmapWidth = ((Bitmap)bitmaps.get(0)).getWidth();
		int bitmapHeight = ((Bitmap)bitmaps.get(0)).getHeight();

		// For example, width 200 and a 100 by 150 bitmap give 200 * 150 / 100 = 300.
		int newHeight = viewWidth * bitmapHeight / bitmapWidth;
		// The first nonzero result is stored and reused by all later runs.
		if (ThumbnailStrip.thumbnailHeight == 0)
		{
			ThumbnailStrip.thumbnailHeight = newHeight;
		}
		if (ThumbnailStrip.thumbnailHeight != 0)
		{
			params.height = ThumbnailStrip.thumbnailHeight;
			strip.button.setLayoutParams(params);
		}
	}

}
