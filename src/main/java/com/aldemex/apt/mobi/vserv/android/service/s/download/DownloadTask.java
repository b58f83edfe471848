/*
 * Runs one HTTP download into a temporary file next to the target and renames it onto the target
 * only when the response stream reaches its end. New tasks get their headers from initRequest, and
 * restored tasks come from a stored DownloadInfo. start lists the task with DownloadManager, which
 * saves it and submits its request; responses arrive at onResponse, which streams the body in
 * writeStream, and failures go to handleError, which reconnects with a fresh request until
 * maxRetries is used up. setState saves each change through the manager, or cancels the task in
 * two network-flag cases, and then tells the listener.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;
import com.aldemex.apt.mobi.vserv.android.service.core.net.HttpConnection;
import com.aldemex.apt.mobi.vserv.android.service.core.net.HttpRequest;
import com.aldemex.apt.mobi.vserv.android.service.core.net.RequestUrl;
import com.aldemex.apt.mobi.vserv.android.service.core.net.ResponseListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class DownloadTask implements ResponseListener {

    private ProgressListener listener;

    /**
     * Bytes held so far, including any resumed prefix already in the temp file.
     */
    private int downloadedBytes;
    /**
     * Stays -1 until getTotalLength reads a total from Content-Range.
     */
    private int totalLength;
    private String url;
    private File file;
    private BufferedInputStream inputStream;
    private int state;
    private String etag;
    private String label;
    private HttpRequest request;
    private String extra;
    private DownloadManager manager;
    private int maxRetries = 3;
    /**
     * Counts errors since retries last ran out; a successful download does not reset it.
     */
    private int retryCount;

    private int resumeMode;
    private Object tag;

    /**
     * The restoring constructor skips initRequest, so this request has no listener and no Range
     * header; a restored task gets a listening request from reconnect, which resume calls in
     * states 3 and 5.
     */
    DownloadTask(Context context, DownloadInfo info) {
        this.request = new HttpConnection(context, new RequestUrl(info.url));
        this.manager = DownloadManager.getInstance();
        this.url = info.url;
        this.file = new File(info.path);
        this.downloadedBytes = info.downloaded;
        this.totalLength = info.length;
        this.state = info.status;
        this.etag = info.etag;
        this.label = info.label;
        this.resumeMode = info.resumeMode;
        this.extra = info.extra;
    }

    /**
     * Needs DownloadManager.getInstance(Context) to have run first, because the manager's context
     * is read here; the task starts in state 0 with an unknown length.
     */
    public DownloadTask(String url, File file, int resumeMode) {
        this.file = file;
        this.url = url;
        this.request = new HttpConnection(DownloadManager.getInstance().context, new RequestUrl(url));
        this.totalLength = -1;
        this.state = 0;
        this.resumeMode = resumeMode;
        initRequest();
    }

    // --- private methods ---

    private void writeStream(InputStream inputStream) {
        RandomAccessFile output = null;
        // An error below reconnects with a new request; this one is the one to close.
        HttpRequest current = request;
        try {
            try {
                // Same temp path as getPartialLength, so the Range start that initRequest sends is
                // the length of this file.
                File tmpFile = new File(file.getAbsolutePath() + AppConstants.TEMP_FILE_SUFFIX);
                // The file pointer starts at 0, so unless the seek below runs, writing begins at
                // the start of the temp file.
                output = new RandomAccessFile(tmpFile, AppConstants.FILE_ACCESS_MODE);
                if (resumeMode == 1) {
                    String acceptRanges = (String) request.getResponseHeaders().get(AppConstants.HEADER_ACCEPT_RANGES);
                    if (AppConstants.RANGE_UNIT.equalsIgnoreCase(acceptRanges)) {
                        String contentRange = (String) request.getResponseHeaders().get(AppConstants.HEADER_CONTENT_RANGE);
                        if (contentRange != null) {
                            String[] range = parseRange(contentRange);
                            // Example: Content-Range bytes 2048-4095/4096 with a 2048-byte temp
                            // file passes and the seek appends at 2048; with a 1000-byte temp file
                            // it fails, and the retry asks again from byte 1000.
                            if (Integer.valueOf(range[0]).intValue() != getFileLength(output)) {
                                // forces an exception so the error handler below takes over
                                (new int[1])[3] = 8888;
                            }
                            if (Integer.valueOf(range[0]).intValue() == getFileLength(output)) {
                                output.seek(getFileLength(output));
                            }
                        }
                    } else {
                        // Switching to mode 0 first makes the error handler's reconnect ask for
                        // the whole file from byte 0.
                        resumeMode = 0;
                        // forces an exception so the error handler below takes over
                        (new int[1])[3] = 8888;
                    }
                }
                byte[] buffer = new byte[4096];
                int count = 0;
                // State is checked before each read, so cancel or any other state change stops the
                // copy after the current buffer; count is then not -1, so the temp file is kept
                // and not renamed.
                while (state == 2 && (count = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    downloadedBytes = downloadedBytes + count;
                    if (listener != null) {
                        listener.onBytesRead(this, count);
                    }
                }
                // Only reaching end of stream renames the temp file and marks the task finished.
                if (count == -1) {
                    tmpFile.renameTo(file);
                    setState(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }

        } finally {
            // The stream, the temp file and this response's request are closed on every path,
            // including errors.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            current.close();
        }
    }

    private void handleError(Exception e) {
        // With maxRetries 3, the first three errors each reconnect; the fourth resets the count
        // and sets state 5.
        if (retryCount++ < maxRetries) {
            reconnect();
        } else {
            retryCount = 0;
            setState(5);
        }
    }

    private int toStatusCode(int state) {
        return state;
    }

    /**
     * Makes this task the request's listener and sets the Range start: the temp file's length in
     * mode 1, otherwise 0. Example: a 2048-byte temp file in mode 1 gives bytes from 2048 onward
     * and sets downloadedBytes to 2048.
     */
    private void initRequest() {
        request.setListener(this);
        if (resumeMode == 1) {
            long rangeLen = getPartialLength();
            downloadedBytes = (int) rangeLen;
            request.getRequestHeaders().set(AppConstants.HEADER_RANGE, AppConstants.RANGE_UNIT + "=" + rangeLen + "-");
        } else {
            downloadedBytes = 0;
            request.getRequestHeaders().set(AppConstants.HEADER_RANGE, AppConstants.RANGE_UNIT + "=" + 0 + "-");
        }
        manager = DownloadManager.getInstance();
    }

    /**
     * The new request gets its headers and listener before setState(1) saves the state, and
     * restartTask resets and submits it only if the manager lists an equal task.
     */
    private void reconnect() {
        request = new HttpConnection(DownloadManager.getInstance().context, new RequestUrl(url));
        applyHeaders();
        initRequest();
        setState(1);
        manager.restartTask(this);
    }

    /**
     * Sets the fixed request headers; the Range value and downloadedBytes match what initRequest
     * then sets again.
     */
    private void applyHeaders() {
        if (request != null) {
            request.getRequestHeaders().set(AppConstants.HEADER_ACCEPT, AppConstants.ACCEPT_VALUE);
            request.getRequestHeaders().set(AppConstants.HEADER_ACCEPT_LANGUAGE, AppConstants.ACCEPT_LANGUAGE_VALUE);
            request.getRequestHeaders().set(AppConstants.HEADER_ACCEPT_CHARSET, AppConstants.ACCEPT_CHARSET_VALUE);
            if (resumeMode == 1) {
                long rangeLen = getPartialLength();
                downloadedBytes = (int) rangeLen;
                request.getRequestHeaders().set(AppConstants.HEADER_RANGE, AppConstants.RANGE_UNIT + "=" + rangeLen + "-");
            } else {
                request.getRequestHeaders().set(AppConstants.HEADER_RANGE, AppConstants.RANGE_UNIT + "=" + 0 + "-");
                this.downloadedBytes = 0;
            }
            request.getRequestHeaders().set(AppConstants.HEADER_USER_AGENT, AppConstants.USER_AGENT_VALUE);
            request.getRequestHeaders().set(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);
        }
    }

    public long getFileLength(RandomAccessFile file) throws IOException {
        return file.length();
    }

    public String getExtra() {
        return extra;
    }

    /**
     * A repeat of the current state does nothing. The manager is told before the listener, and the
     * cancel path itself calls setState(0).
     */
    void setState(int newState) {
        if (newState != state) {
            state = newState;
            // Entering 4 while isNetworkWifiOnly is true, or 5 while isNetworkMobileAllowed is
            // true, cancels the task, which deletes its row instead of saving this state.
            if ((newState == 4 && manager.isNetworkWifiOnly())
                    || (newState == 5 && manager.isNetworkMobileAllowed())) {
                cancel();
            } else {
                manager.updateTask(this);
            }
            if (listener != null)
                listener.onStatusChanged(this, toStatusCode(newState));
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    // --- overriden methods ---

    @Override
    public void onResponse(HttpRequest request, int messageType) {
        // Only states 1 and 2 react, so a response that arrives after cancel or completion is
        // ignored.
        switch (state) {
            case 1:
            case 2:
                switch (messageType) {
                    case -4:
                    case -3:
                        handleError(request.getError());
                        break;
                    case -2:
                        break;
                    case 200:
                        setState(2);
                        inputStream = new BufferedInputStream(request.getInputStream(), 4096);
                        // Cleared first so that getTotalLength reads this response's Content-Range
                        // instead of keeping a length from an earlier request.
                        totalLength = -1;
                        totalLength = getTotalLength();
                        // Runs on the thread that delivers onResponse and returns only when the
                        // stream ends, stops or fails.
                        writeStream(inputStream);
                        break;
                    default:
                        // Other message types close the request and leave the state as it was.
                        request.close();
                        break;
                }
                break;

            default:

                break;
        }

    }

    // --- public methods ---

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Drops the first six characters and splits on - and /: bytes 100-199/500 gives 100, 199 and
     * 500. writeStream uses only the first part.
     */
    public String[] parseRange(String range) {
        range = range.substring(6);
        return range.split("[-/]");
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public File getFile() {
        return file;
    }

    /**
     * A target that already exists counts as done at once; otherwise only state 0 goes further.
     */
    public void start() {
        if (fileExists()) {
            setState(4);
            return;
        }
        switch (state) {
            case 0:
                DownloadTask task = manager.findTask(this);
                if (task == null) {
                    // Mode 1 counts the temp file's bytes as already downloaded, matching the
                    // Range start that initRequest set.
                    downloadedBytes = resumeMode == 1 ? (int) getPartialLength() : 0;
                    // setState(1) runs before addTask, so its updateTask finds no listed task, and
                    // the row that addTask inserts already carries state 1.
                    setState(1);
                    manager.addTask(this);
                } else if (task.state == 4 || task.state == 5) {
                    if (file != null) {
                        setState(1);
                        manager.addTask(this);
                    }

                }
                break;

            default:
                break;
        }

    }

    /**
     * Only states 3 and 5 resume, through a new request whose Range start comes from the current
     * temp file length.
     */
    public void resume() {
        switch (state) {
            case 3:
            case 5:
                reconnect();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) obj;
            String url = this.getUrl();
            // Equal means the same URL and the same file; a task with a null URL or file is never
            // equal to anything, not even itself.
            if (url != null && file != null && url.equals(task.getUrl()) && file.equals(task.getFile())) {
                result = true;
            }
        }
        return result;
    }

    public void cancel() {
        // setState(0) runs first and saves state 0 while the task is still listed; removeTask then
        // deletes the row and closes the request.
        setState(0);
        manager.removeTask(this);
    }

    public int getState() {
        return state;
    }

    public int getTotalLength() {
        if (request == null) {
            return totalLength;
        }
        // Parses the number after the last slash, so Content-Range bytes 0-999/5000 gives 5000.
        // Without that header, or before a response code of 200, the value stays as it was.
        if (totalLength == -1 && request.getResponseCode() == 200) {
            Map headers = request.getResponseHeaders();
            if (headers != null) {
                String contentRange = (String) headers.get(AppConstants.HEADER_CONTENT_RANGE);
                if (contentRange != null) {
                    totalLength = Integer.valueOf(contentRange.substring(
                            contentRange.lastIndexOf("/") + 1).trim());
                }
            }
        }
        return totalLength;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getEtag() {
        // Caches the first ETag seen on a 200 response; before that it returns null on new tasks
        // and the stored value on restored ones.
        if (etag == null && request.getResponseCode() == 200) {
            Map headers = request.getResponseHeaders();
            if (headers != null) {
                etag = (String) headers.get(AppConstants.HEADER_ETAG);
            }
        }
        return etag;
    }

    public String getLabel() {
        return label;
    }

    public int getResumeMode() {
        return resumeMode;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public long getPartialLength() {
        // Length of the temp file beside the target, or 0 when that file is missing or not a
        // regular file.
        File tmpFile = new File(file.getAbsoluteFile() + AppConstants.TEMP_FILE_SUFFIX);
        if (tmpFile.exists() && tmpFile.isFile()) {
            return tmpFile.length();
        }
        return 0;
    }

    public boolean fileExists() {
        return file != null ? file.exists() : false;
    }

    @Override
    public String toString() {
        return "[" + getUrl() + " " + file + " " + state + " " + downloadedBytes + " " + totalLength + "]";
    }
}
