/*
 * Turns a click on the grid into one of four actions and runs downloads on plain threads.
 * startDownload checks the network and reports state 1, then beginDownload starts a single-part
 * DownloadTask. Each progress callback refreshes a notification and, in mode 1, posts message 1 to
 * ActivityHolder.handler. updateProgress applies that message to the cell's views, which it finds
 * by url in ViewRegistry. resumeDownloads hands restarts to DownloadRecords.
 */
package com.aldemex.apt.mobi.vserv.android.service.download.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.download2.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download2.NetworkUtils;
import com.aldemex.apt.mobi.vserv.android.service.launcher.ui.ActivityHolder;
import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;
import com.aldemex.apt.mobi.vserv.android.service.task.ViewRegistry;

import java.io.File;
import java.util.List;

public class DownloadLauncher {

    /**
     * A launcher entry or an installed app is opened, a downloaded APK is installed, any other
     * app is downloaded.
     */
    public void handleItemClick(int position, Activity activity, List apps) {
        AdInfo app = (AdInfo) apps.get(position);
        // The APK path is built from the offer's folder and the file name taken from apkUrl; only
        // the third branch uses it.
        File apk = new File(AppUtils.getDownloadDir(app.offerId), FileNameUtil.getFileName(app.apkUrl));
        // The launcher index counts from the end of launchers. With 10 launchers, 4 apps and
        // position 1, the index is 10 - 4 + 1 = 7, so apps must line up with the last entries of
        // launchers.
        if ("s".equals(app.apkUrl)) {
            // the same launcher AppAdapter shows for this position
            ResolveInfo launcher = (ResolveInfo) FileNameUtil.launchers.get(FileNameUtil.launchers.size() - apps.size() + position);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            // NEW_TASK starts the app in its own task instead of on top of this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (FileNameUtil.installedPackages.contains(app.packageName) || FileNameUtil.finishedNames.contains(app.packageName)) {
            activity.startActivity(AppUtils.getLaunchIntent(activity, app.packageName));
        } else if (apk.exists()) {
            AppUtils.getInstallIntent(activity, apk, true);
        } else {
            startDownload(activity, app.apkUrl, app.offerId, app.name, app.packageName);
        }
    }

    /**
     * Reports state 1 and downloads url in mode 1 (progress in the grid); offline it only shows the
     * network error.
     */
    public static void startDownload(Context context, String url, int groupId, String tag, String packageName) {
        // With no network, no report is sent and no thread starts.
        if (AppUtils.getNetworkInfo(context) == null) {
            AppUtils.showNetworkError(context);
            return;
        }
        // The report is sent on its own thread before the download begins, so it goes out even if
        // the download later fails.
        DownloadManager.getInstance().reportStatus(context, groupId, 1);
        beginDownload(url, context, 1, packageName, groupId, tag);
    }

    /**
     * Downloads url on a new thread into the offer's folder, with a progress notification; mode 1
     * also moves the cell's progress bar (message 1).
     */
    public static void beginDownload(final String url, Context context, final int mode, final String packageName,
            final int groupId, final String tag) {
        // The application context keeps the thread from holding an Activity.
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                // one part: a fresh download reads the single response of DownloadTask's constructor
                DownloadTask task = new DownloadTask(appContext, url, new File(AppUtils.getDownloadDir(groupId)), 1, mode,
                        packageName, groupId, tag);
                task.download(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        Integer total = (Integer) DownloadThread.totalSizes.get(url);
                        // The total is looked up by url. For example, 500,000 of 2,000,000 bytes
                        // gives 25. The 100L makes the multiplication long, so a progress above
                        // about 21 MB can't overflow an int. A missing or zero total shows 0.
                        int percent = total != null && total > 0 ? (int) (progress * 100L / total) : 0;
                        NetworkUtils.showNotification(android.R.drawable.stat_sys_download, appContext,
                                Constants.DOWNLOADING_NOTICE, groupId, 0, new Intent(), tag, percent);
                        if (mode == 1) {
                            // arg1 is the percent and obj is the url, which updateProgress uses as
                            // the key for the cell's views.
                            Message.obtain(ActivityHolder.handler, 1, percent, 0, url).sendToTarget();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Message 1 (obj the url, arg1 the percent): the cell shows its bar and percent in place of its
     * name, and its name again at 100.
     */
    public static void updateProgress(Message msg) {
        ProgressBar bar = (ProgressBar) ViewRegistry.progressBars.get(msg.obj);
        TextView percent = (TextView) ViewRegistry.percentViews.get(msg.obj);
        TextView name = (TextView) ViewRegistry.nameViews.get(msg.obj);
        // A message for a url with no registered cell is dropped.
        if (bar == null || percent == null || name == null) {
            return;
        }
        // Below 100 the bar and percent show; for example, 42 sets the bar to 42 and the text to
        // "42%". At 100 or more, both hide and the name returns.
        boolean running = msg.arg1 < 100;
        bar.setProgress(msg.arg1);
        bar.setVisibility(running ? View.VISIBLE : View.GONE);
        percent.setText(msg.arg1 + "%");
        percent.setVisibility(running ? View.VISIBLE : View.GONE);
        name.setVisibility(running ? View.GONE : View.VISIBLE);
    }

    /**
     * Message 2: the stored unfinished downloads start again (mode 1 through DownloadService).
     */
    public static void resumeDownloads(Context context, int mode) {
        // The application context is set before resumeTasks, so the records never hold the
        // caller's Activity.
        DownloadRecords.setContext(context.getApplicationContext());
        DownloadRecords.resumeTasks(mode);
    }
}
