/*
 * Turns every report, whether new or kept from offline time, into an "id,status" string. send
 * splits that string and makes one GET on a new thread. The response code is read only so the
 * request is actually made, and is then dropped.
 */
package com.aldemex.apt.mobi.vserv.android.service.download2;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports an offer's state to the server: 1 download started, 2 downloaded, 3 installed.
 */
public class DownloadManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void reportStatus(Context context, int groupId, int status) {
		// For example, group 42 with state 2 gives "42,2", which is sent as ?id=42&state=2.
		send(context.getApplicationContext(), groupId + "," + status);
	}

	/** Sends the reports kept while offline. */
	public void sendPending(Context context) {
		// Each stored report gets its own thread. A failure is only printed and is not stored
		// again.
		for (String report : AppUtils.takePendingReports(context)) {
			send(context.getApplicationContext(), report);
		}
	}

	/** GET <base>REPORT_PATH?id=..&state=.. on its own thread; report is "id,status". */
	private void send(final Context context, final String report) {
		new Thread() {
			@Override
			public void run() {
				try {
					// A report without a comma makes parts[1] throw, and the catch prints it.
					String[] parts = report.split(",");
					URL url = new URL(AppUtils.getServerUrl(context) + Constants.REPORT_PATH + "?id=" + parts[0] + "&state=" + parts[1]);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.getResponseCode();
					// The response body is never read before the connection is released.
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
