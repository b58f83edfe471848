/*
 * Static maps from a grid item's apkUrl to its percent text, progress bar and name view, plus a
 * refreshing flag, shared by the code that builds cells and the code that updates progress.
 */
package com.aldemex.apt.mobi.vserv.android.service.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The grid cells' progress views, keyed by the item's apkUrl, for
 * DownloadLauncher.updateProgress. Used on the UI thread only.
 */
public final class ViewRegistry {

	public static boolean refreshing = false;
	public static Map percentViews = new HashMap();
	public static Map progressBars = new HashMap();
	public static Map nameViews = new HashMap();

	private ViewRegistry() {
	}
}
