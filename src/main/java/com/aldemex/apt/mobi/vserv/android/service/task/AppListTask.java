/*
 * Loads the app list as an AsyncTask. doInBackground builds the list url from the server base url
 * and the name/value params, reads and parses the JSON answer into AdInfo items, and resolves
 * relative icon and APK urls against the base. It then appends one entry for each installed
 * launcher activity, reading these once through FileNameUtil.init. onPostExecute runs on the UI
 * thread and hands the list to the panel, or sends message 5 when it is null.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.AppPanel;
import com.aldemex.apt.mobi.vserv.android.service.model.JsonModel;
import com.aldemex.apt.mobi.vserv.android.service.model.ModelParser;
import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the kiosk's apps from the server (params are name, value pairs of the request's query),
 * appends the installed launcher entries, and shows them in the panel. When nothing loads, message
 * 5 shows the panel without apps.
 */
public class AppListTask extends AsyncTask<String, Void, List> {

	private final Activity activity;
	private final AppPanel panel;
	private final String[] params;

	public AppListTask(Activity activity, AppPanel panel, String[] params) {
		this.activity = activity;
		this.panel = panel;
		this.params = params;
	}

	@Override
	protected List doInBackground(String... unused) {
		List apps = new ArrayList();
		try {
			String base = AppUtils.getServerUrl(activity);
			StringBuilder url = new StringBuilder(base + Constants.APP_LIST_PATH);
			// Params are taken in pairs and a trailing odd name is skipped; only values are
			// URL-encoded, so {"page","1","q","a b"} appends "?page=1&q=a+b".
			for (int i = 0; params != null && i + 1 < params.length; i += 2) {
				url.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setConnectTimeout(5000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// parseArray may return null, which the loop treats as no apps.
			JsonModel[] models = ModelParser.parseArray(AdInfo.class, out.toString("UTF-8"));
			for (int i = 0; models != null && i < models.length; i++) {
				AdInfo app = (AdInfo) models[i];
				// icon and APK urls may be paths below the server's base url
				if (app.iconUrl != null && !app.iconUrl.contains("://")) {
					app.iconUrl = base + app.iconUrl;
				}
				if (app.apkUrl != null && !app.apkUrl.contains("://")) {
					app.apkUrl = base + app.apkUrl;
				}
				apps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no server apps this returns before launcher entries are added, so the panel is
		// never given launchers alone.
		if (apps.isEmpty()) {
			return null;
		}
		// cache stays null only until init has run once, so the package manager is queried once
		// per process.
		if (FileNameUtil.cache == null) {
			FileNameUtil.init(activity);
		}
		// AppAdapter gives item i the launcher launchers.size() - items.size() + i, so the
		// entries go last, in the launchers' order.
		for (Object launcher : FileNameUtil.launchers) {
			AdInfo entry = new AdInfo();
			entry.apkUrl = "s";
			entry.packageName = ((ResolveInfo) launcher).activityInfo.packageName;
			apps.add(entry);
		}
		return apps;
	}

	@Override
	protected void onPostExecute(List apps) {
		if (apps == null) {
			// The panel is not touched here; the holder's handler decides what message 5 shows.
			ActivityHolder.handler.sendEmptyMessage(5);
			return;
		}
		panel.setApps(apps);
		panel.showContent();
	}
}
