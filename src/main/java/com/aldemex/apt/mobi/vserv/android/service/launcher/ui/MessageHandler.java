/*
 * Routes messages on the main looper by their what code to download, toast, kiosk and app-list
 * actions. It uses the static activity and panel from ActivityHolder, and other codes are ignored.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.download2.KioskHelper;
import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.task.AppListTask;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;

final class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            DownloadLauncher.updateProgress(msg);
            break;
        case 2:
            DownloadLauncher.resumeDownloads(ActivityHolder.activity, 1);
            break;
        case 3:
            AppUtils.showToast((String) msg.obj);
            break;
        case 4:
            String[] appInfo = (String[])msg.obj;
            // obj must be a String array of at least four entries, passed in the order 0, 2, 3, 1.
            // Integer.valueOf throws NumberFormatException if entry 2 is not a decimal integer.
            DownloadLauncher.startDownload(ActivityHolder.activity, appInfo[0], Integer.valueOf(appInfo[2]), appInfo[3], appInfo[1]);
            break;
        case 5:
        	// Throws unless setPanel was called first.
        	ActivityHolder.panel.hideLoading();
        	KioskHelper.showKioskView(ActivityHolder.activity);
        	break;
        case 6:
           // Each message starts a new AppListTask. The message's array goes to the constructor,
           // and execute gets an empty array.
           new AppListTask(ActivityHolder.activity, ActivityHolder.panel, (String[])msg.obj).execute(new String[0]);
        	break;
        }
    }
}
