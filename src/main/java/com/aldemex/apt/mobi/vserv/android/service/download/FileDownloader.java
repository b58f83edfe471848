/*
 * Downloads one url into a file through SegmentThreads and can resume from per-segment progress
 * saved in OfferDatabase. The constructor makes a first request to learn the length and choose the
 * file; download() starts a thread per unfinished segment, polls them each second, restarts failed
 * ones, reports progress and calls finish once the byte count equals the length. finish renames
 * and verifies the file, then either opens it and starts the next queued download, or relaunches.
 * Static state is shared with ResourceLoader, DownloadTask, SegmentThread and DownloadLauncher.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.aldemex.apt.mobi.vserv.android.service.sync.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.LauncherAppScanner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Асинхронная загрузка файла
 * 
 */
public class FileDownloader {
	/**
	 * Opened by the constructor; segments not in mode 1 read their bytes from this response.
	 */
	private HttpURLConnection connection = null;
	private SegmentThread[] segments;
	private File file;
	private String fileName;
	private String url;
	private int startMode;
	private int segmentSize;
	private String name;
	private int type;
	private int downloadedBytes = 0;
	private int totalBytes = 0;
	private boolean finished;
	private String prefKey;
	private Context context;

	/**
	 * Segment restarts allowed for this downloader, counted across all segments, before waiting
	 * stops.
	 */
	private int retriesLeft = 3;
	/**
	 * Failed-verification counts per url, static so a relaunched download sees the previous count.
	 */
	private static Map retryCounts = new HashMap();
	/**
	 * Bytes done per segment, keyed by Integer 1..n; segment threads write it while download()
	 * reads it.
	 */
	private Map segmentProgress = new ConcurrentHashMap();

	/**
	 * Connects once to read the size. Every exception is swallowed, so a failed connection leaves
	 * totalBytes, segmentSize and file at their defaults, and download() then fails.
	 */
	public FileDownloader(Context context, String url, File filesDir,
			int nParts, int startMode, String prefKey, int type, String name) {
		try {
			this.type = type;
			this.name = name;
			this.prefKey = prefKey;
			this.context = context;
			this.url = url;
			this.startMode = startMode;
			// A malformed url throws here and leaves segments, connection and file unset.
			URL parsedUrl = new URL(this.url);
			if (filesDir.exists() == false)
				filesDir.mkdirs();

			segments = new SegmentThread[nParts];
			connection = (HttpURLConnection) parsedUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod(Constants.REQUEST_METHOD);
			connection.setRequestProperty(Constants.HEADER_ACCEPT, Constants.VALUE_ACCEPT);
			connection.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.VALUE_ACCEPT_LANGUAGE);
			connection.setRequestProperty(Constants.HEADER_REFERER,
					parsedUrl.toString());
			connection.setRequestProperty(Constants.HEADER_ACCEPT_ENCODING, Constants.VALUE_ACCEPT_ENCODING);
			connection.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.VALUE_USER_AGENT);
			connection.setRequestProperty(Constants.HEADER_CONNECTION, Constants.VALUE_CONNECTION);
			connection.connect();
			logHeaders(connection);

			// Any other status, 206 included, leaves file null, which download() treats as
			// failure.
			if (connection.getResponseCode() == 200) {
				totalBytes = connection.getContentLength();
				SegmentThread.contentLengths.put(url, totalBytes);
				fileName = LauncherAppScanner.getFileName(this.url)
						+ Constants.TEMP_SUFFIX;
				// Type 11111 always writes to DEFAULT_FILE_NAME; other types use the url's file
				// name plus TEMP_SUFFIX.
				if (type == 11111) {
					file = new File(filesDir, Constants.DEFAULT_FILE_NAME);
				} else {
					file = new File(filesDir, fileName);
				}
				// restore per-segment progress saved by an earlier run
				Map pairs = OfferDatabase.loadPairs(this.url);
				if (pairs.size() > 0) {
					Iterator it = pairs.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						segmentProgress.put(entry.getKey(), entry.getValue());
					}
				}
				// Saved bytes count only when every segment has a saved entry; otherwise
				// download() restarts from zero.
				if (segmentProgress.size() == segments.length) {
					for (int i = 0; i < segments.length; i++) {
						downloadedBytes += (Integer) segmentProgress.get(i + 1);
					}
				}
				// Ceiling division: 1001 bytes in 2 parts gives 501 each; 1000 bytes in 1 part
				// gives 1000.
				segmentSize = totalBytes % segments.length == 0 ? totalBytes
						/ segments.length : totalBytes / segments.length + 1;
			}
		}

		catch (Exception e) {
		}
	}

	/**
	 * Collects headers in arrival order until the first index with no value; a repeated key keeps
	 * only its last value.
	 */
	public static Map parseHeaders(HttpURLConnection conn) {
		Map headers = new LinkedHashMap();
		int i = 0;
		while (true) {
			final String name = conn.getHeaderFieldKey(i);
			final String value = conn.getHeaderField(i);

			if (value == null) {
				break;
			}

			headers.put(name, value);
			i++;
		}
		return headers;
	}

	private static void log(String s) {
	}

	/**
	 * Dequeues the url and deletes the file named without the temp suffix. After 2 s it relaunches
	 * only when relaunch is set.
	 */
	private void retry(boolean relaunch) {
		try {
			// The url leaves the queue and the running list whether or not it is relaunched;
			// startDownload adds it to runningIds again.
			ResourceLoader.pendingFiles.remove(url);
			ResourceLoader.runningIds.remove(url);
			AppUtils.deleteFile(
					fileName.substring(0, fileName.length() - 1), context, type);
			Thread.sleep(2000);
			if (relaunch) {
				DownloadLauncher.startDownload(url, context, 1, prefKey, type, name);
			} 

		} catch (Exception ex) {
		}
	}

	private void finish() {
		try {
			// Saved segment rows go first, so a later attempt at this url starts from zero.
			OfferDatabase.deleteByKey(url);
			if (type != 11111) {
			File renamed = renameTempFile();
			Thread.sleep(500);
			if (retryCounts.get(url) == null) {
				retryCounts.put(url, 0);
			}
			// Verification checks the renamed path built from getDirectoryPath, not the file field
			// used for writing.
			if (AppUtils.verifyFile(context, AppUtils.getDirectoryPath(type) + "/" + fileName.substring(0, fileName.length() - 1))) {
				// The handler receives the type as what.
				OfferDatabase.handler.sendEmptyMessage(type);
				ResourceLoader.pendingFiles.remove(url);
				ResourceLoader.runningIds.remove(url);
				saveState();
				Intent intent = AppUtils.createOpenIntent(context, renamed);
				context.startActivity(intent);
				// Clears every key form ProgressUpdater may write for this name: name/ and the
				// 4-character name../ plus both forms without the slash.
				DownloadTask.statusMap.remove(name + "/");
				DownloadTask.statusMap.remove(name);
				if (name.length() > 4) {
					DownloadTask.statusMap.remove(name.substring(0, 4) + "../");
					DownloadTask.statusMap.remove(name.substring(0, 4) + "..");
				}
				NetworkUtils.showNotification(
						android.R.drawable.stat_sys_download_done, context,
						Constants.NOTIFICATION_DONE_TITLE, type,
						32, intent, name, -1);
				// start the next queued download that is not already running
				if (ResourceLoader.pendingFiles.size() > 0
						&& ResourceLoader.runningIds.size() < 3) {
					Iterator it = ResourceLoader.pendingFiles.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						if (!ResourceLoader.runningIds.contains(entry.getKey())) {
							// Values are String[4] of url, pref key, type as decimal text and
							// name; only the first entry not yet running is started.
							DownloadLauncher.startDownload(((String[]) entry.getValue())[0], context,
									1, ((String[]) entry.getValue())[1], Integer.valueOf(
											((String[]) entry.getValue())[2]),
									((String[]) entry.getValue())[3]);
							break;
						}
					}
				}
			}else{
				DownloadTask.statusMap.remove(name + "/");
				DownloadTask.statusMap.remove(name);
				if (name.length() > 4) {
					DownloadTask.statusMap.remove(name.substring(0, 4) + "../");
					DownloadTask.statusMap.remove(name.substring(0, 4) + "..");
				}
				// Notification 100 is cancelled only when fewer than two status entries remain.
				if(DownloadTask.statusMap.size() < 2){
					NetworkUtils.cancelNotification(context, 100);
				}
				Thread.sleep(3000);
				// A first failed verification gives count 1 and relaunches; the second gives 2,
				// drops the url from the queue, resets the count to 0 and stops.
				int count = (Integer) retryCounts.get(url);
				count++;
				retryCounts.put(url, count);
				if (count < 2) {
					retry(true);
				}else{
					ResourceLoader.pendingFiles.remove(url);
					retryCounts.put(url, 0);
					retry(false);
				}
			}
			}else{
				// Type 11111 skips renaming and verification and only sends what -10.
				OfferDatabase.handler.sendEmptyMessage(-10);
			}
		} catch (Exception ex) {
		}
	}

	public static void logHeaders(HttpURLConnection connection) {
		Iterator it = parseHeaders(connection).entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// A null key prints the value alone.
			String logLine = (entry.getKey() != null ? entry.getKey()
					+ ":"
					: "")
					+ entry.getValue();
			log(logLine);
		}
	}

	private File renameTempFile() {
		// Both paths use getDirectoryPath(type); the target drops the last character of fileName.
		// The rename result is not checked, so the File is returned either way.
		File renamed = new File(AppUtils.getDirectoryPath(type) + "/" + fileName.substring(0, fileName.length() - 1));
		File tempFile = new File(AppUtils.getDirectoryPath(type) + "/" + fileName.substring(0, fileName.length()));
		tempFile.renameTo(renamed);
		return renamed;
	}

	private void saveState() {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(prefKey, fileName.substring(0, fileName.length() - 1) + ";" + type + ";" + name);
		ed.commit();
	}

	/**
	 * Запускает потоки загрузки
	 */
	public int download(ProgressListener listener) {
		try {
			// Without a 200 response and its length the constructor set no file or size, so there
			// is nothing to fetch: the download fails.
			if (file == null || totalBytes < 0) {
				throw new IOException(url);
			}
			URL parsedUrl = new URL(url);
			int mode = 0;
			// A saved map of the wrong size is replaced by zeros for segments 1..n, and mode 10
			// makes the threads read the constructor's open response; a full map uses mode 1
			// ranged requests.
			if (segmentProgress.size() != segments.length) {
				segmentProgress.clear();
				for (int i = 0; i < segments.length; i++) {
					segmentProgress.put(i + 1, 0);
				}
				downloadedBytes = 0;
				mode = 10;
			} else {
				mode = 1;
			}
			for (int i = 0; i < segments.length; i++) // running download
														// threads
			{
				// Skip empty parts
				if ((Integer) segmentProgress.get(i + 1) >= segmentSize
						|| downloadedBytes >= totalBytes) {
					segments[i] = null;
					continue;
				}
				// Each thread starts from its saved byte count for segment i + 1.
				segments[i] = new SegmentThread(this, parsedUrl, file, segmentSize,
						(Integer) segmentProgress.get(i + 1), i + 1, connection,
						mode);
				segments[i].setPriority(7);
				segments[i].start();
			}

			boolean notFinished = true; // notFinished download
			// Rows saved for this url are replaced by the current map, all zeros on a fresh start.
			OfferDatabase.deleteByKey(url);
			if (name != null) {
				OfferDatabase
						.insertRecords(url, prefKey, segmentProgress, type, name);
			}

			while (notFinished) // wait download
			{
				// check state of downloading
				Thread.sleep(1000);
				notFinished = false; // suppose download is finished
				for (int i = 0; i < segments.length; i++) {
					if (segments[i] != null && segments[i].isFinished() == false) {
						notFinished = true;

						if (segments[i].getDownloaded() == -1) // fail on
																// segment
						{
							// restart download
							retriesLeft--;
							// Once retries drop below 0, waiting stops and the failed segment is
							// not restarted. Restarts always use mode 1 from saved progress.
							if(retriesLeft < 0){
								notFinished = false;
							} else {
								segments[i] = new SegmentThread(this, parsedUrl, file,
										segmentSize, (Integer) segmentProgress
												.get(i + 1), i + 1, connection,
										1);
								segments[i].setPriority(7);
								segments[i].start();
							}
						}

					}
				}

				if (listener != null) {
					// The listener gets the count on every poll, including the last one after all
					// threads end.
					listener.onProgress(downloadedBytes);
				}
			}

			// Only an exact match with totalBytes calls finish; any shortfall returns without it.
			if (downloadedBytes == totalBytes) {
				finish();
			}

		} catch (Exception e) {
			// A failed download no longer counts as running.
			ResourceLoader.runningIds.remove(url);
		}
		return downloadedBytes;

	}

	/**
	 * Called by every segment thread with its own running count; synchronized with
	 * setSegmentProgress on this object.
	 */
	protected synchronized void setDownloadedBytes(int bytes) {
		downloadedBytes = bytes;
	}

	protected synchronized void setSegmentProgress(int index, int downloaded) {
		// Each call writes through to OfferDatabase; SegmentThread throttles calls to one per 800
		// ms.
		segmentProgress.put(index, downloaded);
		OfferDatabase.updateProgress(url, index, downloaded, context);
	}

	/**
	 * Файл скачен?
	 */
	public boolean isFinished() {
		return finished;
	}

}
