/*
 * Single process-wide registry of download tasks that keeps an in-memory queue, the SQLite table
 * and a TaskPool in step. Construction loads every stored row, drops some, sets others to status 5
 * and queues the rest without submitting them. After that, enqueue adds, stores and submits a new
 * task, resume resubmits a queued one, update rewrites its row, and discard or removeIfQueued
 * remove it from the queue and table and abort its request. Membership uses the tasks' equals, and
 * the methods that change the queue after construction lock on the entries list.
 */
package com.aldemex.apt.mobi.vserv.android.service.download3;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.home.network.TaskPool;

import java.util.LinkedList;
import java.util.List;

public class DownloadManager
{
    private boolean         ready;
    private boolean         paused;
    private LinkedList      entries;
    private DownloadDatabase store;
    private TaskPool        pool;
    Context                 context;
    /**
     * Set by the constructor and read by both getInstance methods; getInstance() returns null
     * until getInstance(Context) has built the manager.
     */
    private static DownloadManager instance;

    private DownloadManager(Context ctx)
    {
        instance = this;
        context = ctx;
        pool = new TaskPool();
        entries = new LinkedList();
        store = new DownloadDatabase(ctx);
        List<DownloadEntry> rawDownloads = store.queryAll();
        for (DownloadEntry entry : rawDownloads)
        {
            DownloadTask task = new DownloadTask(ctx, entry);
            int status = task.getStatus();
            // A stored row is dropped when its status is 4 or its URL is blank after trimming; a
            // null URL passes this check.
            if (status == 4 || (task.getUrl() != null && "".equals(task.getUrl().trim())))
            {
                discard(task);
                continue;
            }
            // Drop downloads started more than 30 days ago
            if (System.currentTimeMillis() - task.getStartTime() > 30L * 24 * 60 * 60 * 1000)
            {
                // The 30-day limit is 2,592,000,000 ms, which exceeds the int range; the 30L
                // literal keeps the whole product in long arithmetic.
                discard(task);
                continue;
            }
            // Loaded tasks with status 1, 2 or 3 are set to status 5 through setStatus; every
            // other status is kept as read.
            switch (status)
            {
                case 1:
                case 2:
                case 3:
                    task.setStatus(5);
                    break;
            }
            // A task equal to one already queued is discarded; if it has the same URL and path,
            // that delete also removes the stored row of the copy kept in the queue.
            if (!isQueued(task))
            {
                entries.add(task);
            }
            else
            {
                discard(task);
            }
        }

        for (DownloadTask task : (LinkedList<DownloadTask>) entries)
        {
        }
    }

    public static DownloadManager getInstance()
    {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * is kept rather than the caller's context.
     */
    public static synchronized DownloadManager getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new DownloadManager(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * path is "" when the task has no file.
     */
    private DownloadEntry toEntry(DownloadTask task)
    {
        DownloadEntry entry = new DownloadEntry();
        entry.url = task.getUrl();
        entry.path = task.getFile() != null ? task.getFile().toString() : "";
        entry.status = task.getStatus();
        entry.totalSize = task.getTotalSize();
        entry.downloadedBytes = task.getDownloadedBytes();
        entry.etag = task.getEtag();
        entry.key = task.getKey();
        entry.mode = task.getMode();
        entry.fileName = task.getFileName();
        entry.startTime = task.getStartTime();
        return entry;
    }

    /**
     * Uses the tasks' equals, as find, removeIfQueued, discard, resume and update do.
     */
    public boolean isQueued(DownloadTask task)
    {
        return entries.contains(task);
    }

    /**
     * Returns the queued object equal to the given task, which may be a different object from the
     * argument, or null when none matches.
     */
    public DownloadTask find(DownloadTask task)
    {
        synchronized (entries)
        {
            for (int index = 0; index < entries.size(); index++)
            {
                DownloadTask queued = (DownloadTask) entries.get(index);
                if (queued.equals(task))
                {
                    return queued;
                }
            }

            return null;
        }
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Within the lock the task is queued and its row stored before its request is handed to the
     * pool.
     */
    void enqueue(DownloadTask task)
    {
        synchronized (entries)
        {
            entries.add(task);
            store.insert(toEntry(task));
            pool.submit(task.getRequest());
        }
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Returns the live list itself, not a copy; NetworkEventReceiver iterates it directly.
     */
    public List getEntries()
    {
        return entries;
    }

    /**
     * Acts only when the task was queued, whereas discard deletes the rows and aborts the request
     * in every case.
     */
    public void removeIfQueued(DownloadTask task)
    {
        synchronized (entries)
        {
            if (entries.remove(task))
            {
                store.delete(toEntry(task));
                task.getRequest().abort();
            }
        }
    }

    public void discard(DownloadTask task)
    {
        synchronized (entries)
        {
            entries.remove(task);
            store.delete(toEntry(task));
            task.getRequest().abort();
        }
    }

    /**
     * Only a queued task is resubmitted, and its request is reset before it goes back to the pool.
     */
    void resume(DownloadTask task)
    {
        synchronized (entries)
        {
            if (entries.contains(task))
            {
                task.getRequest().reset();
                pool.submit(task.getRequest());
            }
        }
    }

    /**
     * Writes the task's current fields over its stored row; a task not in the queue is not
     * persisted.
     */
    public void update(DownloadTask task)
    {
        synchronized (entries)
        {
            if (entries.contains(task))
            {
                store.update(toEntry(task));
            }
        }
    }

}
