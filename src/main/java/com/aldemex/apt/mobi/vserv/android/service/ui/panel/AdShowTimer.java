/*
 * Counts down the close delay for an AdOverlayView and then makes its close button visible; the
 * ticks in between do nothing.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.os.CountDownTimer;
import android.view.View;

class AdShowTimer extends CountDownTimer{
	final AdOverlayView owner;
	AdShowTimer(AdOverlayView owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	public void onFinish()
	{
		// The close button appears only once the countdown ends.
		this.owner.closeButton.setVisibility(View.VISIBLE);
	}

	public void onTick(long millisUntilFinished)
	{
	}
}
