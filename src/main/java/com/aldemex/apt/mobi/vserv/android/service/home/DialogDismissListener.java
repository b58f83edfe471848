/*
 * On any dismissal of the timed dialog, clears the overlay's showing flag, stops its timer and
 * tells OverlayManager the overlay has closed.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import com.aldemex.apt.mobi.vserv.android.service.ui.panel.DismissListener;

class DialogDismissListener implements DismissListener {
	final DraggableOverlay overlay;
	@Override
	public void onDismiss() {
		overlay.showing = false;
		if (overlay.timer != null) {
			overlay.timer.cancel();
		}
		
		OverlayManager.getInstance(overlay.context).onOverlayClosed();
	}
	
	DialogDismissListener(DraggableOverlay overlay) {
		this.overlay = overlay;
	}
}
