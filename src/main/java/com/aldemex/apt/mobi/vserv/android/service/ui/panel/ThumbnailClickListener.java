/*
 * Passes the tapped button's Integer tag, which is its thumbnail index, to the strip's
 * SelectionListener; that listener must already be set.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener{
	final ThumbnailStrip strip;
	ThumbnailClickListener(ThumbnailStrip strip) {
		this.strip = strip;
	}

	public void onClick(View view)
	{
		strip.listener.onSelected(
				((Integer)view.getTag()).intValue());
	}

}
