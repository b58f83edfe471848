/*
 * Keeps the process-wide list of download tasks, mirrors each add, change and removal into
 * DownloadStore, and hands each task's request to a ConnectionRegistry to run. The methods that
 * change anything lock on the task list, so the list, the database and the submission change
 * together. Construction restores stored downloads; tasks that were in states 1 to 3 come back in
 * state 5, from which DownloadTask.resume can reconnect them.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.core.net.ConnectionRegistry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {

    private static DownloadManager instance;

    Context context;

    private LinkedList tasks;

    private DownloadStore database;
    private ConnectionRegistry connections;

    private boolean networkMobileAllowed;

    private boolean networkWifiOnly;

    private DownloadManager(Context context) {
        // Set before restoring tasks because the DownloadTask constructor reads
        // DownloadManager.getInstance() for its manager.
        instance = this;
        this.context = context;
        this.connections = new ConnectionRegistry();
        this.tasks = new LinkedList();
        database = new DownloadStore(context);
        for (Object item : database.loadDownloads()) {
            DownloadTask task = new DownloadTask(context, (DownloadInfo) item);
            switch (task.getState()) {
                case 1:
                case 2:
                case 3:
                    // This runs before the task is listed, so setState's updateTask call finds no
                    // listed task and the stored row keeps its old status.
                    task.setState(5);
                    break;
                case 4:
                    continue;
            }
            tasks.add(task);
        }
        Iterator iterator = this.tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
        }
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    // --- private methods ---

    private DownloadInfo toDownloadInfo(DownloadTask task) {
        // A task without a file is stored with an empty path, and that empty path is also what
        // DownloadStore matches on for update and delete.
        DownloadInfo info = new DownloadInfo();
        info.url = task.getUrl();
        info.path = task.getFile() == null ? "" : task.getFile().toString();
        info.status = task.getState();
        info.length = task.getTotalLength();
        info.downloaded = task.getDownloadedBytes();
        info.etag = task.getEtag();
        info.label = task.getLabel();
        info.resumeMode = task.getResumeMode();
        info.extra = task.getExtra();
        return info;
    }

    /**
     * Linear scan using DownloadTask.equals, so a match means the same URL and file, not the same
     * object.
     */
    public DownloadTask findTask(DownloadTask task) {
        synchronized (tasks) {
            DownloadTask result = null;
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask listedTask = (DownloadTask) tasks.get(i);
                if (listedTask.equals(task)) {
                    result = listedTask;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Lists the task, inserts its row and submits its request, in that order, under the list lock.
     */
    void addTask(DownloadTask task) {
        synchronized (tasks) {
            tasks.add(task);
            database.insert(toDownloadInfo(task));
            connections.submit(task.getRequest());
        }
    }

    public boolean isNetworkWifiOnly() {
        return networkWifiOnly;
    }

    public void removeTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.remove(task)) {
                database.delete(toDownloadInfo(task));
                task.getRequest().close();
            }
        }
    }

    public boolean isNetworkMobileAllowed() {
        return networkMobileAllowed;
    }

    /**
     * Returns the live list, not a copy; a caller iterating it while another thread adds or
     * removes tasks must lock on the same list.
     */
    public List getTasks() {
        return tasks;
    }

    /**
     * Only a listed task is reset and resubmitted; otherwise the new request built by
     * DownloadTask.reconnect is never sent.
     */
    void restartTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.contains(task)) {
                task.getRequest().reset();
                connections.submit(task.getRequest());
            }
        }
    }

    public void updateTask(DownloadTask task) {
        synchronized (tasks) {
            if (tasks.contains(task)) {
                database.update(toDownloadInfo(task));
            }
        }
    }

}
