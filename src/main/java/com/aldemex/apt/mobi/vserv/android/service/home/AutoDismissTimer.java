/*
 * Counts down how long an overlay stays up. When it finishes, it removes the view at the stored
 * position: 0 full screen, 1 floating, 2 dialog.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.os.CountDownTimer;

class AutoDismissTimer extends CountDownTimer {
	final DraggableOverlay overlay;
	final int position;
	
	AutoDismissTimer(DraggableOverlay overlay, long millisInFuture,
			long countDownInterval, int position) {
		super(millisInFuture, countDownInterval);
		this.overlay = overlay;
		this.position = position;
	}
	
	/**
	 * Ticks are ignored; only the finish does anything.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
	}
	
	@Override
	public void onFinish() {
		overlay.removeView(position);
	}
	
}
