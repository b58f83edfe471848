/*
 * A sticky service. While it exists, it registers an EventReceiver for screen-off. Each start
 * command runs a sync with the ad server through ServiceStarter.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.aldemex.apt.mobi.vserv.android.service.adsync.ServiceStarter;

/**
 * The offers service that the host starts: while it runs, SCREEN_OFF reaches
 * NetworkEventReceiver, and each start syncs with the ad server, which brings the offers to show.
 */
public class Hs extends Service {
	private EventReceiver screenOffReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		screenOffReceiver = new EventReceiver();
		// SCREEN_OFF is delivered only to receivers registered at runtime, so this receiver lives
		// as long as the service does.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new ServiceStarter().startSync(this);
		// Sticky: after the process is killed, the system recreates the service, which syncs
		// again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering the receiver made in onCreate avoids leaking it past the service.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
