package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements Runnable {
	int kind;
	String key;
	private String directory;
	Context context;
	String url;
	private File folder;
	private int mode;
	private int progress = 0;
	private FileDownloader currentTask;
	public static Map statusMap = new HashMap();
	public static List activeTasks = new ArrayList();

	public DownloadTask(String url, File folder, Context context, int mode,
			String directory, int kind, String key) {
		this.kind = kind;
		this.key = key;
		this.directory = directory;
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
						mode, directory, kind, key);
				if (!activeTasks.contains(currentTask)) {
					activeTasks.add(currentTask);
				}
			}else if(mode == 2){
				currentTask = new FileDownloader(
						context.getApplicationContext(), url, folder, 1,
						mode, directory, kind, key);
			}
			currentTask.download(new ProgressUpdater(this));
		} catch (Exception e) {
			// Any exception, including a null currentTask, relaunches the same download in mode 1.
			DownloadLauncher.startDownload(url, context, 1, directory, kind,
					key);

		}

	}
}
