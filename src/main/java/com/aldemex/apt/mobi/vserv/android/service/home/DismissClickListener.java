/*
 * A click on the dialog's content view counts as an overlay tap at position 2, the dialog slot.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final DraggableOverlay overlay;
	
	DismissClickListener(DraggableOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public void onClick(View v) {
		overlay.onOverlayClicked(2);
	}
	
}
