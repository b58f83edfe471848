/*
 * Turns a tap on an overlay's close button into removal of that overlay, passing its stored
 * position to the DraggableOverlay instance for the stored context.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.home.DraggableOverlay;

class AdCloseListener implements View.OnClickListener{
	final Context context;
	final int position;
	final AdOverlayView owner;
	AdCloseListener(AdOverlayView owner, Context context, int pos) {
		this.owner = owner;
		this.context = context;
		this.position = pos;
	}

	public void onClick(View view)
	{
		DraggableOverlay.getInstance(this.context).removeView(this.position);
	}

}
