/*
 * Counts down a TimedDialog's close delay and, at the end, sets the dialog's timeUp flag, which
 * lets back presses close it.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.os.CountDownTimer;

class DialogTimer extends CountDownTimer{
	final TimedDialog dialog;

	DialogTimer(TimedDialog dialog, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.dialog = dialog;
	}

	public void onFinish()
	{
		dialog.timeUp = true;
	}

	public void onTick(long millisUntilFinished)
	{
	}
}
