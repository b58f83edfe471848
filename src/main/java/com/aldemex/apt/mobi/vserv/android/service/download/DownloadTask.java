/*
 * Runs one FileDownloader with a single segment and passes each progress report to a
 * ProgressUpdater. If building or running the downloader throws, the whole download is started
 * again through DownloadLauncher in mode 1.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements Runnable {
	int kind;
	String name;
	private String prefKey;
	Context context;
	String url;
	private File folder;
	private int mode;
	private int progress = 0;
	private FileDownloader currentTask;
	/**
	 * Progress labels keyed by shortened download name, written by ProgressUpdater and cleared by
	 * FileDownloader.finish.
	 */
	public static Map statusMap = new HashMap();
	/**
	 * FileDownloader defines no equals, so contains compares identity and each new mode-1
	 * downloader is added.
	 */
	public static List activeTasks = new ArrayList();

	public DownloadTask(String url, File folder, Context context, int mode,
			String prefKey, int kind, String name) {
		this.kind = kind;
		this.name = name;
		this.prefKey = prefKey;
		this.context = context;
		this.url = url;
		this.folder = folder;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		try {
			
			
			
			// Mode 1 registers the downloader in activeTasks and mode 2 does not. Any other mode
			// leaves currentTask null.
			if (mode == 1) {
				currentTask = new FileDownloader(
						context.getApplicationContext(), url, folder, 1,
						mode, prefKey, kind, name);
				if (!activeTasks.contains(currentTask)) {
					activeTasks.add(currentTask);
				}
			}else if(mode == 2){
				currentTask = new FileDownloader(
						context.getApplicationContext(), url, folder, 1,
						mode, prefKey, kind, name);
			}
			// download blocks this thread until waiting ends; a null currentTask throws here and
			// lands in the catch.
			currentTask.download(new ProgressUpdater(this));
		} catch (Exception e) {
			DownloadLauncher.startDownload(url, context, 1, prefKey, kind,
					name);

		}

	}
}
