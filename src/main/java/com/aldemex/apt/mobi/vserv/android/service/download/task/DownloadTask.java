/*
 * Downloads one URL as parallel byte ranges and resumes from progress stored by DownloadRecords.
 * The constructor opens the HTTP connection, reads the length, picks the temp file and loads
 * stored part progress. download() then starts one DownloadThread per unfinished part, polls them
 * every second, and restarts failed parts from a shared budget. Threads report back through
 * setPartProgress and setCompleteBytes, which update partProgress and downloadedBytes and persist
 * each part. When every byte is counted, finishDownload renames the temp file and checks it,
 * restarting the whole download a limited number of times if the check fails.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.download2.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download2.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask {
    private HttpURLConnection connection = null;

    /**
     * Counts per URL how often the final-file check has run, shared across tasks so a restarted
     * download of the same URL sees the earlier count. It is never reset after a success.
     */
    private static Map retryCounts = new HashMap();

    /**
     * Total bytes done across all parts. DownloadThread sets it through setCompleteBytes, or the
     * constructor sums it from stored progress when resuming.
     */
    private int downloadedBytes = 0;

    private int contentLength = 0;

    private int partSize;

    /**
     * Part id (1..n) → bytes done in that part. It is a concurrent map because worker threads
     * write it while download() reads it.
     */
    private Map partProgress = new ConcurrentHashMap();

    private boolean cancelled;

    private DownloadThread[] workers;

    private File tempFile;

    private String fileName;

    /**
     * Restarts of failed parts allowed for this task, shared by all parts. Starting at 3, the
     * fourth failure drops it to -1.
     */
    private int retryLeft = 3;

    private String url;

    private Context context;

    /**
     * A value of 1 routes completion and retries through ActivityHolder.handler; any other value
     * restarts the download directly with mode 2.
     */
    private int notifyMode;

    private String packageName;

    private int groupId;

    private String tag;

    /**
     * Any failure is swallowed and leaves tempFile null, so download() then returns at once. The
     * constructor also sets DownloadRecords' shared context before loadProgress needs it.
     */
    public DownloadTask(final Context context, final String url, final File fileSaveDir, final int threadNum,
            final int notifyMode, final String packageName, final int groupId, final String tag) {
        try {
            this.groupId = groupId;
            this.tag = tag;
            this.packageName = packageName;
            this.context = context;
            this.url = url;
            this.notifyMode = notifyMode;
            DownloadRecords.setContext(context);
            final URL downloadUrl = new URL(url);
            if (!fileSaveDir.exists()) {
                fileSaveDir.mkdirs();
            }
            workers = new DownloadThread[threadNum];
            // With a proxy in use, the connection is opened through PROXY_HOST. It is replaced by
            // one through ALT_PROXY_HOST when the network type equals ALT_PROXY_NETWORK; both use
            // port 80.
            if (AppUtils.usesProxy(context)) {
                this.connection = (HttpURLConnection) downloadUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(Constants.PROXY_HOST, 80)));
                if (Constants.ALT_PROXY_NETWORK.equals(AppUtils.getNetworkType(context))) {
                    this.connection = (HttpURLConnection) downloadUrl.openConnection(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(Constants.ALT_PROXY_HOST, 80)));
                }
            }
            else {
                this.connection = (HttpURLConnection) downloadUrl.openConnection();
            }
            this.connection.setConnectTimeout(5000);
            this.connection.setRequestMethod(Constants.REQUEST_METHOD);
            this.connection.setRequestProperty(Constants.ACCEPT_HEADER,
                    Constants.ACCEPT_VALUE);
            this.connection.setRequestProperty(Constants.ACCEPT_LANGUAGE_HEADER, Constants.ACCEPT_LANGUAGE_VALUE);
            this.connection.setRequestProperty(Constants.REFERER_HEADER, downloadUrl.toString());
            this.connection.setRequestProperty(Constants.CHARSET_HEADER, Constants.CHARSET_VALUE);
            this.connection.setRequestProperty(Constants.USER_AGENT_HEADER, Constants.USER_AGENT_VALUE);
            this.connection.setRequestProperty(Constants.CONNECTION_HEADER, Constants.CONNECTION_VALUE);

            // This connection supplies the response code and length here and is also passed to
            // every DownloadThread.
            connection.connect();
            if (connection.getResponseCode() == 200) {
                contentLength = connection.getContentLength();
                // Publishes the length in DownloadThread's static map, keyed by URL.
                DownloadThread.totalSizes.put(url, contentLength);
                // the temporary file is the final name with an extra trailing "s"
                this.fileName = FileNameUtil.getFileName(this.url) + "s";
                this.tempFile = new File(fileSaveDir, fileName);
                final Map storedProgress = DownloadRecords.loadProgress(url);
                if (storedProgress.size() > 0) {
                    for (final Map.Entry entry : (Set<Map.Entry>) storedProgress.entrySet()) {
                        partProgress.put(entry.getKey(), entry.getValue());
                    }
                }
                // Stored progress counts only when there is exactly one entry per thread; the sum
                // reads keys 1..n.
                if (partProgress.size() == workers.length) {
                    for (int i = 0; i < workers.length; i++) {
                        downloadedBytes += (Integer) partProgress.get(i + 1);
                    }
                }
                // Uses ceiling division so the parts cover every byte. For example, a length of
                // 1000 over 3 threads gives parts of 334, and 3 × 334 = 1002 ≥ 1000.
                this.partSize = (contentLength % workers.length == 0) ? (contentLength / workers.length)
                        : (contentLength / workers.length + 1);
            }
            else {
                // contentLength and partSize stay at 0 on this path.
                connection.disconnect();
            }
        }
        catch (final Exception e) {

        }
    }

    /**
     * Clears the package's downloading rows, renames the temp file, and tells the UI when
     * notifyMode is 1 (what 3, carrying the url). It then checks the final file. If the file is
     * present, it reports status 2, copies the parts into table "f" when a tag exists, and shows a
     * done notice. If the file is absent, retryCounts decides: starting with no entry, the count
     * becomes 1 here. A failed check raises it to 2 and restarts the download. A second failed
     * check raises it to 3, deletes the file and resets the count to 1.
     */
    private void finishDownload() {
        try {
            DownloadRecords.deleteRows(this.packageName, this.context, Constants.TABLE_DOWNLOADING);
            final File downloadedFile = renameTempFile();
            Thread.sleep(100);
            if (notifyMode == 1) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = this.url;
                ActivityHolder.handler.sendMessage(msg);

            }
            Thread.sleep(500);
            if (retryCounts.get(url) == null) {
                retryCounts.put(url, 1);
            }
            boolean fileFound = AppUtils.checkFile(context, AppUtils.getDownloadDir(groupId) + "/"
                    + fileName.substring(0, fileName.length() - 1));
            if (fileFound) {
                DownloadManager.getInstance().reportStatus(context, groupId, 2);
                if (tag != null) {
                    DownloadRecords.saveProgress(url, packageName, partProgress, groupId, tag, "f");
                }
                final Intent intent = AppUtils.getInstallIntent(context, downloadedFile, true);
                NetworkUtils.showNotification(android.R.drawable.stat_sys_download_done, this.context,
                        Constants.DOWNLOAD_DONE_NOTICE, groupId, Notification.FLAG_NO_CLEAR, intent, tag, -1);
            }
            else {
                Thread.sleep(3000);
                final int retry = (Integer) retryCounts.get(url) + 1;
                retryCounts.put(url, retry);
                if (retry <= 2) {
                    retryDownload();
                }
                else {
                    retryCounts.put(url, 1);
                    AppUtils.removeFile(fileName.substring(0, fileName.length() - 1), this.context, groupId);
                }
            }
        }
        catch (final Exception e) {
        }

    }

    /**
     * Both paths are built from the group's download directory, not the fileSaveDir given to the
     * constructor, so the rename finds the temp file only when the two directories are the same.
     * The renameTo result is not checked here; finishDownload's file check follows.
     */
    private File renameTempFile() {
        final File downloadedFile = new File(AppUtils.getDownloadDir(this.groupId) + "/"
                + this.fileName.subSequence(0, this.fileName.length() - 1));
        final File file = new File(AppUtils.getDownloadDir(this.groupId) + "/"
                + this.fileName.subSequence(0, this.fileName.length()));
        file.renameTo(downloadedFile);
        return downloadedFile;
    }

    /**
     * Deletes the final file, waits, then starts a fresh download of the same URL. With notifyMode
     * 1 it goes through the UI handler (what 4, carrying url, title, group id as a string, and
     * tag); otherwise it goes through DownloadLauncher with mode 2.
     */
    private void retryDownload() {
        try {
            AppUtils.removeFile(fileName.substring(0, fileName.length() - 1), this.context, groupId);
            final String[] downloadInfo = { this.url, this.packageName, String.valueOf(this.groupId), this.tag };
            Thread.sleep(2000);
            if (notifyMode == 1) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = downloadInfo;
                ActivityHolder.handler.sendMessage(msg);
            }
            else {
                DownloadLauncher.beginDownload(url, context, 2, packageName, groupId, tag);
            }
        }
        catch (final Exception e) {
        }
    }

    /**
     * Blocks the calling thread until every part is finished or the retry budget runs out. It
     * calls the listener once a second with the byte total and returns the bytes done.
     */
    public int download(final ProgressListener listener) {
        try {
            // without a 200 response the constructor set no temp file: nothing is fetched, and the
            // stored rows stay for a later resume
            if (tempFile == null) {
                return downloadedBytes;
            }
            final URL downloadUrl = new URL(this.url);
            int updateFlag = 1;
            // Stored progress that does not match the thread count is dropped. Every part then
            // restarts at 0, and the threads get update flag 10 instead of 1.
            if (partProgress.size() != workers.length) {
                partProgress.clear();

                for (int i = 0; i < workers.length; i++) {
                    partProgress.put(i + 1, 0);
                }
                downloadedBytes = 0;
                updateFlag = 10;
            }
            for (int i = 0; i < workers.length; i++) {
                // A part is skipped when it has reached partSize or when the total has already
                // reached contentLength. For example, resumed progress {1=334, 2=334, 3=332} for a
                // length of 1000 sums to 1000, so no thread starts.
                if (((Integer) partProgress.get(i + 1)) >= this.partSize || this.downloadedBytes >= this.contentLength) {
                    workers[i] = null;
                }
                else {
                    workers[i] = new DownloadThread(this, downloadUrl, this.tempFile, this.partSize,
                            (Integer) partProgress.get(i + 1), i + 1, this.connection, updateFlag);
                    workers[i].setPriority(7);
                    workers[i].start();
                }
            }
            // Replaces the package's downloading rows with the current part map, so resumeTasks
            // and loadProgress can find this download later. Rows are written only when tag is
            // non-null.
            DownloadRecords.deleteRows(this.packageName, this.context, Constants.TABLE_DOWNLOADING);
            if (tag != null) {
                DownloadRecords.saveProgress(this.url, this.packageName, partProgress, this.groupId, this.tag,
                        Constants.TABLE_DOWNLOADING);
            }
            boolean notFinished = true;
            while (notFinished) {
                Thread.sleep(1000);
                notFinished = false;
                for (int i = 0; i < workers.length; i++) {
                    if (workers[i] != null && !workers[i].isFinished()) {
                        notFinished = true;
                        // a failed part is restarted until the retry budget runs out, then waiting stops
                        if (workers[i].getDownloaded() == -1) {
                            retryLeft--;
                            if (retryLeft < 0) {
                                notFinished = false;
                            }
                            else {
                                workers[i] = new DownloadThread(this, downloadUrl, this.tempFile, this.partSize,
                                        (Integer) partProgress.get(i + 1), i + 1, this.connection, 1);
                                workers[i].setPriority(7);
                                workers[i].start();
                            }
                        }
                    }
                }
                if (listener != null) {
                    listener.onProgress(this.downloadedBytes);
                }
            }

            // Only an exact match with contentLength triggers finishing. Any other total returns
            // without renaming, and the stored rows remain for a resume.
            if (downloadedBytes == this.contentLength) {
                finishDownload();
            }
        }
        catch (final Exception e) {
        }
        return downloadedBytes;
    }

    /**
     * Only sets the flag that isCancelled returns.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Replaces the total rather than adding to it, so the caller must pass the running sum across
     * all parts.
     */
    protected synchronized void setCompleteBytes(final int completedLength) {
        downloadedBytes = completedLength;
    }

    /**
     * Records one part both in memory and in the database. It is synchronized on the task, so
     * concurrent parts update one at a time, and each write opens the database through
     * DownloadRecords.
     */
    protected synchronized void setPartProgress(final int partId, final int partProgress) {
        this.partProgress.put(partId, partProgress);
        DownloadRecords.updateStatus(url, partId, partProgress);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
