package com.aldemex.apt.mobi.vserv.android.service.home;

import android.os.CountDownTimer;

class AutoDismissTimer extends CountDownTimer {
	final DraggableOverlay overlay;
	final int actionType;
	
	AutoDismissTimer(DraggableOverlay overlay1, long millisInFuture,
			long countDownInterval, int requester) {
		super(millisInFuture, countDownInterval);
		overlay = overlay1;
		actionType = requester;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
	}
	
	@Override
	public void onFinish() {
		overlay.removeView(actionType);
	}
	
}
