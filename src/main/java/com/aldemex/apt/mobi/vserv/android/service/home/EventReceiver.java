/*
 * Passes every broadcast it gets, unchanged, to NetworkEventReceiver.onReceive, together with the
 * application context.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands package-install, connectivity, unlock and screen-off broadcasts to NetworkEventReceiver.
 */
public class EventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context outlives this short-lived receiver.
		NetworkEventReceiver.onReceive(context.getApplicationContext(), intent);
	}
}
