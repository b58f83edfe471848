/*
 * Runs one part of a DownloadTask. With updateFlag 1 it opens its own ranged connection; otherwise
 * it reads the connection the owner already opened. Either way it writes the bytes into the shared
 * temp file through RandomAccessFile. Progress goes back to the owner through setPartProgress, at
 * most every 800 ms, and through setCompleteBytes after every read. The owner reads the outcome
 * from finished and downloaded, where -1 marks failure. The loop stops at end of stream or when
 * the owner is cancelled.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one part and writes it at its offset in the shared temp file. partId is 1-based.
 */
public class DownloadThread extends Thread {
    private URL url;
    /**
     * Shared by all downloads and keyed by url. DownloadLauncher reads it to turn byte counts into
     * a percent; nothing in this class writes to it.
     */
    public static Map totalSizes = new HashMap();
    private File tempFile;
    private int partSize;
    private int partId = -1;
    private boolean finished = false;
    private DownloadTask owner;
    /**
     * Bytes of this part already written, including those from before a resume, or -1 after a
     * failure.
     */
    private int downloaded;
    private HttpURLConnection connection;
    /**
     * 1 opens a new ranged connection; any other value reads connection.
     */
    private int updateFlag;

    public DownloadThread(DownloadTask owner, URL url, File tempFile, int partSize, int downloaded, int partId,
            HttpURLConnection connection, int updateFlag) {
        this.url = url;
        this.tempFile = tempFile;
        this.partSize = partSize;
        this.owner = owner;
        this.partId = partId;
        this.downloaded = downloaded;
        this.connection = connection;
        this.updateFlag = updateFlag;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getDownloaded() {
        // Returns the int count widened to long, so -1 still means the part failed.
        return downloaded;
    }

    @Override
    public void run() {
        // When the part is already complete, the thread exits at once and finished stays false.
        if (downloaded < partSize) {
            try {
                InputStream in = null;
                if (updateFlag == 1) {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect step gets a 5-second limit.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod(Constants.REQUEST_METHOD);
                    conn.setRequestProperty(Constants.ACCEPT_HEADER, Constants.ACCEPT_VALUE);
                    conn.setRequestProperty(Constants.ACCEPT_LANGUAGE_HEADER, Constants.ACCEPT_LANGUAGE_VALUE);
                    conn.setRequestProperty(Constants.REFERER_HEADER, url.toString());
                    conn.setRequestProperty(Constants.CHARSET_HEADER, Constants.CHARSET_VALUE);
                    // the rest of this part: size 1000, part 2 and 300 done give 1300-1999
                    int startPos = partSize * (partId - 1) + downloaded;
                    int endPos = partSize * partId - 1;
                    conn.setRequestProperty(Constants.RANGE_HEADER, Constants.RANGE_UNIT + "=" + startPos + "-" + endPos);
                    conn.setRequestProperty(Constants.USER_AGENT_HEADER, Constants.USER_AGENT_VALUE);
                    conn.setRequestProperty(Constants.CONNECTION_HEADER, Constants.CONNECTION_VALUE);
                    in = conn.getInputStream();
                } else {
                    in = this.connection.getInputStream();
                }
                byte[] buffer = new byte[15360];
                RandomAccessFile raf = new RandomAccessFile(tempFile, Constants.FILE_MODE);
                // A ranged request writes at the part's resume offset; the owner's open connection
                // is read from byte 0.
                int offs = updateFlag == 1 ? partSize * (partId - 1) + downloaded : 0;
                raf.seek(offs);
                int countread;
                // start is 0, so the first read always saves progress.
                long start = 0;
                while (!owner.isCancelled()) {
                    // A read may return fewer bytes than the 15 KB buffer, and only that count is
                    // written.
                    countread = in.read(buffer, 0, buffer.length);
                    if (countread == -1)
                        break;
                    raf.write(buffer, 0, countread);
                    downloaded += countread;
                    long now = System.currentTimeMillis();
                    // persist part progress at most every 800 ms
                    if (now - start > 800) {
                        owner.setPartProgress(partId, downloaded);
                        start = now;
                    }
                    // The owner's total is overwritten with this part's count, which equals the
                    // file total only with a single part.
                    owner.setCompleteBytes(downloaded);
                }
                raf.close();
                in.close();
                // Reached after a clean end of stream and also after a cancel, since both leave
                // the loop normally.
                finished = true;
            } catch (Exception e) {
                // -1 signals failure. DownloadTask polls for it and restarts the part.
                downloaded = -1;
            }
        }
    }
}
