/*
 * Draws one offer image, loaded once in the constructor from the offer's slot folder. Measuring
 * reports the bitmap's own size. A missing image makes the view 0 by 0 and draws nothing.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * The offer's overlay image at its own pixel size. Not clickable by itself, so the overlay window
 * gets the touches.
 */
public class AdContentView extends View {
	private final Bitmap image;

	public AdContentView(Context context, AdConfig offer) {
		super(context);
		image = ImageLoader.loadBitmap(context,
				DisplayUtil.getOfferFile(context, Constants.OVERLAY_IMAGE_NAME, offer.slotId).getAbsolutePath());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the parent's limits have no effect; the size is the
		// bitmap's width and height in pixels.
		setMeasuredDimension(image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image != null) {
			// Drawn at the top-left with no paint, so no scaling or filtering is applied.
			canvas.drawBitmap(image, 0, 0, null);
		}
	}
}
