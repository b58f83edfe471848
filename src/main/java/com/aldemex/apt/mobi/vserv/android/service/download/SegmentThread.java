/*
 * Downloads one byte range of a file into its place on disk and reports progress to its
 * FileDownloader. In mode 1 it opens its own ranged request and seeks to the range start plus
 * bytes already done; in any other mode it reads the owner's already-open response and writes from
 * offset 0. Failure is signalled only through getDownloaded returning -1, which the owner polls.
 */
package com.aldemex.apt.mobi.vserv.android.service.download;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SegmentThread extends Thread {
	private URL url;// мы загружаем
	public static Map activeThreads = new HashMap();
	/**
	 * Content length per url, set by the FileDownloader constructor and read by ProgressUpdater.
	 */
	public static Map contentLengths = new HashMap();
	private File file;// куда пишем
	private int segmentSize;
	private int index = -1;
	private boolean finished = false;// завершен
	private FileDownloader owner;
	private int downloaded;
	private HttpURLConnection connection;
	private int mode;

	public SegmentThread(FileDownloader owner, URL url, File file, int size,
			int downloaded, int index, HttpURLConnection connection, int mode) {
		this.url = url;
		this.file = file;
		this.segmentSize = size;
		this.owner = owner;
		this.index = index;
		this.downloaded = downloaded;
		this.connection = connection;
		this.mode = mode;
	}

	/**
	 * Сегмент скачан?
	 */
	public boolean isFinished() {
		return finished;
	}

	public long getDownloaded() {
		return downloaded;
	}

	@Override
	public void run() {
		if (downloaded < segmentSize) {
			try {
				InputStream in = null;
				if (mode == 1) {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod(Constants.REQUEST_METHOD);
					conn.setRequestProperty(Constants.HEADER_ACCEPT,
							Constants.VALUE_ACCEPT);
					conn.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE,
							Constants.VALUE_ACCEPT_LANGUAGE);
					conn.setRequestProperty(Constants.HEADER_REFERER,
							url.toString());
					conn.setRequestProperty(Constants.HEADER_ACCEPT_ENCODING,
							Constants.VALUE_ACCEPT_ENCODING);
					// With segmentSize 334, index 2 and 10 bytes done, the range is 344-667,
					// ending on the last byte of segment 2.
					int startPos = segmentSize * (index - 1) + downloaded;
					int endPos = segmentSize * (index) - 1;
					conn.setRequestProperty(Constants.HEADER_RANGE,
							Constants.RANGE_UNIT + "=" + startPos + "-"
									+ endPos);
					conn.setRequestProperty(Constants.HEADER_USER_AGENT,
							Constants.VALUE_USER_AGENT);
					conn.setRequestProperty(Constants.HEADER_CONNECTION,
							Constants.VALUE_CONNECTION);
					in = conn.getInputStream();
				} else {
					in = this.connection.getInputStream();
				}
				byte[] buffer = new byte[15360];
				RandomAccessFile raf = new RandomAccessFile(file,
						Constants.FILE_MODE);
				int offset;
				if (mode == 1) {
					offset = segmentSize * (index - 1) + downloaded;
				} else {
					offset = 0;
				}
				raf.seek(offset);
				int count;
				// lastSaved is 0, so the first read always saves progress.
				long lastSaved = 0;
				while (!owner.isFinished()) {
					count = in.read(buffer, 0, buffer.length);
					if (count == -1)
						break;
					raf.write(buffer, 0, count);
					downloaded += count;
					long now = System.currentTimeMillis();
					// persist segment progress at most every 800 ms
					if (now - lastSaved > 800) {
						// Stored progress is this segment's own count, matching the offset a
						// mode-1 resume seeks to.
						owner.setSegmentProgress(index, downloaded);
						lastSaved = now;
					}
					// Passes this segment's count, not a sum over segments, as the owner's total.
					owner.setDownloadedBytes(downloaded);
				}
				raf.close();
				in.close();
				// finished is set only after the stream ends; download() treats an unfinished
				// segment as still running.
				finished = true;
			} catch (Exception e) {
				// finished stays false, so the owner's next poll sees -1 and may restart the
				// segment.
				downloaded = -1;
			}
		}
	}
}
