package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.core.AppConstants;
import com.aldemex.apt.mobi.vserv.android.service.home.network.HttpTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.NetworkTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.RequestData;
import com.aldemex.apt.mobi.vserv.android.service.home.network.StatusListener;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

/**
 * Downloads url into file through a temp file beside it, over home/network. States: 0 new, 1
 * queued, 2 receiving, 3 paused, 4 done, 5 failed. With mode != 0 a restart asks for the rest of
 * the temp file with Range.
 */
public class DownloadTask implements StatusListener
{

    /**
     * Counts reconnects after failures: three retries are made, and the fourth consecutive failure
     * sets status 5.
     */
    private static final int MAX_RETRIES = 3;

    private Context context;
    private String url;
    private File file;
    private int status;
    /**
     * -1 means the size is unknown: there was no Content-Range or Content-Length.
     */
    private int totalSize = -1;
    /**
     * Counted from the range start, so bytes already in the temp file are included.
     */
    private int downloaded;
    private String etag;
    private String key;
    private int mode;
    private String fileName;
    private long startTime;
    private Object tag;
    private DownloadCallback listener;
    /**
     * Only callbacks from this attempt are acted on; a reconnect replaces it, so replies to older
     * attempts are ignored.
     */
    private HttpTask request;
    /**
     * Reset when the task gives up or when restartAfterFailure is called.
     */
    private int retries;

    /**
     * Rebuilds a stored task with its saved status, sizes and ETag, so resume can continue a
     * paused or failed download.
     */
    DownloadTask(Context ctx, DownloadEntry entry)
    {
        context = ctx;
        url = entry.url;
        file = new File(entry.path);
        status = entry.status;
        totalSize = entry.totalSize;
        downloaded = entry.downloadedBytes;
        etag = entry.etag;
        key = entry.key;
        mode = entry.mode;
        fileName = entry.fileName;
        startTime = entry.startTime;
    }

    /**
     * A new task has status 0 and no context; the manager's context is taken when the first
     * request is made.
     */
    public DownloadTask(String url, File file, int mode)
    {
        this.url = url;
        this.file = file;
        this.mode = mode;
        this.fileName = file.getName();
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The request of the current attempt, made on first use with the manager's context.
     */
    public HttpTask getRequest()
    {
        if (request == null)
        {
            request = newRequest();
        }
        return request;
    }

    private HttpTask newRequest()
    {
        if (context == null)
        {
            context = DownloadManager.getInstance().context;
        }
        RequestData data = new RequestData(url);
        // A missing temp file has length 0, so no Range header is sent.
        long partial = getTempFile().length();
        if (mode != 0 && partial > 0)
        {
            // For example, with 4096 bytes already in the temp file, the header asks for byte 4096
            // to the end. Mode 0 never asks for a range and rewrites the file from the start.
            data.addHeader(AppConstants.HEADER_RANGE, AppConstants.RANGE_UNIT + "=" + partial + "-");
        }
        HttpTask task = new HttpTask(context, data);
        task.setListener(this);
        return task;
    }

    private File getTempFile()
    {
        // The temp file sits in the same folder as the target, so the final renameTo stays within
        // one directory.
        return new File(file.getPath() + AppConstants.TEMP_FILE_SUFFIX);
    }

    /**
     * Starts the task, or resumes it from 3 or 5; a file already on disk is done at once.
     */
    public void resume()
    {
        // A target file that already exists is taken as done, with no network request; this check
        // runs before any status test.
        if (file.exists())
        {
            setStatus(4);
        }
        else if (status == 3 || status == 5)
        {
            // Unlike restartAfterFailure, this keeps the current retry count.
            reconnect();
        }
        else if (status == 0)
        {
            DownloadManager manager = DownloadManager.getInstance();
            // an equal task left from an earlier try gives way to this one
            manager.removeIfQueued(this);
            // Status 1 is stored through the manager before the task joins the queue.
            setStatus(1);
            manager.enqueue(this);
        }
    }

    /**
     * Restarts a paused or failed task; any other state is left alone.
     */
    public void restartAfterFailure()
    {
        if (status == 3 || status == 5)
        {
            retries = 0;
            reconnect();
        }
    }

    private void reconnect()
    {
        // A fresh request makes callbacks of the old attempt fail the identity test, and it
        // recomputes the Range from the temp file's current length.
        request = newRequest();
        setStatus(1);
        DownloadManager.getInstance().resume(this);
    }

    private void fail()
    {
        // Post-increment: counts 0, 1 and 2 reconnect; at 3 the count resets and status becomes 5,
        // so a later restart gets three more tries.
        if (retries++ < MAX_RETRIES)
        {
            reconnect();
        }
        else
        {
            retries = 0;
            setStatus(5);
        }
    }

    @Override
    public void onStatusChanged(NetworkTask task, int code)
    {
        // only the current attempt of a running task counts
        if (task != request || (status != 1 && status != 2))
        {
            return;
        }
        // -3 and -4 count as failures and 200 starts the transfer; any other code is ignored.
        if (code == -3 || code == -4)
        {
            fail();
        }
        else if (code == 200)
        {
            receive(task);
        }
    }

    /**
     * Streams the body into the temp file, appended when the reply is a range of it, then renames
     * it to the target.
     */
    private void receive(NetworkTask task)
    {
        // A case-insensitive map finds the headers whatever case the server used.
        Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(task.getResponseHeaders());
        String range = (String) headers.get(AppConstants.HEADER_CONTENT_RANGE);
        String length = (String) headers.get(Constants.HEADER_CONTENT_LENGTH);
        // Taking "bytes 1000-4999/5000" as an example: the text between index 6 and the '-' is
        // "1000", so writing starts at byte 1000.
        long start = range == null ? 0 : Long.parseLong(range.substring(6, range.indexOf('-')).trim());
        etag = (String) headers.get(AppConstants.HEADER_ETAG);
        // The same header gives a total of 5000 from the text after '/'. Without a range,
        // Content-Length is used, and without either the total is -1.
        totalSize = range != null ? Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim())
                : length != null ? Integer.parseInt(length.trim()) : -1;
        downloaded = (int) start;
        setStatus(2);
        InputStream in = task.getContent();
        try
        {
            RandomAccessFile out = new RandomAccessFile(getTempFile(), "rw");
            try
            {
                // Truncating to the start drops any bytes past the resume point; a full reply,
                // with start 0, empties the temp file.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int count;
                // Checked before each read, so writing stops once a reconnect has replaced this
                // attempt.
                while (task == request && (count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    if (listener != null)
                    {
                        // The listener gets the running total, not the size of this chunk.
                        listener.onBytesChanged(this, downloaded);
                    }
                }
            }
            finally
            {
                // Both streams are closed even when the copy throws.
                out.close();
                in.close();
            }
            // Status 4 is set only when the attempt is still current and the rename succeeds.
            if (task == request && getTempFile().renameTo(file))
            {
                setStatus(4);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, including an unparsable header, counts as a failure and goes through
            // the retry path.
            fail();
        }
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * A real change is stored through the manager, then told to the listener.
     */
    public void setStatus(int newStatus)
    {
        // Setting the same status again neither stores anything nor calls the listener.
        if (newStatus != status)
        {
            status = newStatus;
            DownloadManager manager = DownloadManager.getInstance();
            if (manager != null)
            {
                manager.update(this);
            }
            if (listener != null)
            {
                listener.onStatusChanged(this, newStatus);
            }
        }
    }

    public void setListener(DownloadCallback listener)
    {
        this.listener = listener;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return tag;
    }

    public String getUrl()
    {
        return url;
    }

    public File getFile()
    {
        return file;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public int getDownloadedBytes()
    {
        return downloaded;
    }

    public int getMode()
    {
        return mode;
    }

    public String getEtag()
    {
        return etag;
    }

    /**
     * The network the task waits for ("WIFI"), or null for any.
     */
    public String getKey()
    {
        return key;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Identity is URL plus file.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DownloadTask))
        {
            return false;
        }
        DownloadTask task = (DownloadTask) obj;
        // Two tasks are equal only with a non-null, equal URL and an equal file.
        return url != null && url.equals(task.url) && file.equals(task.file);
    }

    @Override
    public int hashCode()
    {
        // Hashing the file alone agrees with equals, since equal tasks always have equal files.
        return file.hashCode();
    }
}
