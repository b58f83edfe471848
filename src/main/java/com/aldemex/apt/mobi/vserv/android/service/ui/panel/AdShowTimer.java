package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.os.CountDownTimer;

class AdShowTimer extends CountDownTimer{
	final AdOverlayView owner;
	AdShowTimer(AdOverlayView owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	public void onFinish()
	{
		// 0 is VISIBLE, so the close button appears only once the countdown ends.
		this.owner.closeButton.setVisibility(0);
	}

	public void onTick(long millisUntilFinished)
	{
	}
}
