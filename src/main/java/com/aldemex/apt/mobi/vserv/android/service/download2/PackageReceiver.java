/*
 * Receives two broadcasts. For a package that was just added, the package name goes to
 * DownloadRecords.notifyCompleted. For a connectivity change, the reports kept offline are sent
 * only if an active network exists.
 */
package com.aldemex.apt.mobi.vserv.android.service.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadRecords;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;

/**
 * Manifest receiver: an installed package that the kiosk downloaded gets its "installed" notice
 * and report; when the network is back, the reports kept offline are sent.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// The data URI is "package:<name>", and its scheme-specific part is the bare package
			// name.
			DownloadRecords.notifyCompleted("f", intent.getData().getSchemeSpecificPart(), context);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && AppUtils.getNetworkInfo(context) != null) {
			DownloadManager.getInstance().sendPending(context);
		}
	}
}
