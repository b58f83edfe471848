/*
 * Static handler for system broadcasts, passed in through onReceive, that ties package installs,
 * connectivity changes and screen events to the ad and download code. An installed package is
 * matched first against stored AdConfigs and then against pending ones; a match updates stored
 * state, posts a notification that opens the installed app and informs every registered
 * ItemListener. A connectivity change restarts eligible downloads and starts or stops the service
 * class, user-present starts it, and screen-off stops it. The last context and the last handled
 * connectivity time live in static fields shared by all calls.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.Downloader;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServiceStarter;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NetworkEventReceiver
{
    /**
     * Registered ItemListeners in a HashSet, so adding the same listener twice keeps one entry;
     * nothing in this class removes a listener.
     */
    private static Set              listeners;
    private static Context          appContext;
    /**
     * Starts at 0, so the first connectivity event always passes the debounce.
     */
    private static long             lastConnectivityTime = 0L;
    private static Class            serviceClass;

    /**
     * Resolves the service class once through DisplayUtil with Hs.class and caches it; later calls
     * return the cached class whatever context they pass.
     */
    public static Class getServiceClass(Context context)
    {
        if (serviceClass == null)
        {
            serviceClass = DisplayUtil.findServiceClass(context, Hs.class);
        }
        return serviceClass;
    }

    static 
    {
        listeners = new HashSet();
    }

    public static void onReceive(Context context, Intent intent)
    {
        // Stored before branching, so every branch below and resumePendingDownloads use this
        // call's context.
        appContext = context;
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
        {
            String dataStr = intent.getData().toString();
            // Everything after the first PACKAGE_PREFIX.length() characters of the data string is
            // taken as the package name; a shorter data string makes substring throw.
            String pkgName = dataStr.substring(Constants.PACKAGE_PREFIX.length(), dataStr.length());
            AdConfig config = DisplayUtil.findByPackage(appContext, pkgName);
            // A package with no stored AdConfig is looked up among pending ones; a stored config
            // is acted on only when its event is 2 or 3.
            if (config == null)
            {
                config = DisplayUtil.findPending(appContext, pkgName);
                if (config != null)
                {
                    // Slot state 3 is recorded before the pending record is cleared and before
                    // listeners hear of the config.
                    Downloader.getInstance().setSlotState(appContext, config.slotId, 3);
 
                    DisplayUtil.clearPending(appContext, config);
                    Intent launchIntent = DisplayUtil.launchIntent(appContext, pkgName,
                            appContext.getPackageManager());
                    // The notification opens the installed app, or an empty Intent when the
                    // package has no launch intent.
                    NetworkUtils.showNotification(android.R.drawable.ic_menu_agenda, 
                                     appContext, 
                                     Constants.NOTIFICATION_TITLE, 
                                     config.slotId, 
                                     Notification.FLAG_AUTO_CANCEL, 
                                     launchIntent == null ? new Intent() : launchIntent, 
                                     config.appName, 
                                     -1);
                    // Listeners are called on the broadcast's thread, in the HashSet's iteration
                    // order, which is unspecified.
                    Iterator iterator = listeners.iterator();
                    while (iterator.hasNext())
                    {
                        ((ItemListener)iterator.next()).onAdUpdated(config);
                    }
                }
            } else
            if (config != null && (
                config.event == 2 || config.event == 3))
            {
                // Event 4 takes the config out of the 2-or-3 condition above, so once this update
                // is stored a repeated install of the same package skips this branch.
                config.event = 4;
                DisplayUtil.update(appContext, config);
                new ServiceStarter().startSync(appContext);
                DisplayUtil.reload(appContext, config);
                Intent launchIntent = DisplayUtil.launchIntent(appContext, pkgName,
                        appContext.getPackageManager());
                NetworkUtils.showNotification(android.R.drawable.ic_menu_agenda, 
                                 appContext, 
                                 Constants.NOTIFICATION_TITLE, 
                                 config.slotId, 
                                 Notification.FLAG_AUTO_CANCEL,
                                 launchIntent == null ? new Intent() : launchIntent, 
                                 config.appName, 
                                 -1);
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext())
                {
                    ((ItemListener)iterator.next()).onAdUpdated(config);
                }
                
                // Unlike the pending branch, this branch also opens the app at once when it has a
                // launch intent.
                if (launchIntent != null)
                {
                    appContext.startActivity(launchIntent);
                }
            }
        } else
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            // Ignore connectivity events arriving within 5 seconds of the last one
            if (System.currentTimeMillis() - lastConnectivityTime < 5000L)
                return;
            // Only handled events move the timestamp: events at 0 s, 3 s and 6 s mean the first is
            // handled, the second dropped, and the third handled because it comes 6 s after the
            // last handled one.
            lastConnectivityTime = System.currentTimeMillis();
            // Downloads are resumed before the availability check; resumePendingDownloads needs
            // only some active network info, available or not.
            resumePendingDownloads(appContext);
            ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable())
            {
                PowerManager powerManager = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
                // With a usable network the service starts only while the screen is on; with no
                // network info or an unavailable network it is stopped.
                if (powerManager.isScreenOn())
                {
                    appContext.startService(new Intent(appContext, getServiceClass(appContext)));
                }
            } else
            {
                appContext.stopService(new Intent(appContext, getServiceClass(appContext)));
            }
        } else
        if (Intent.ACTION_USER_PRESENT.equals(action))
        {
            // Unlocking starts the service without checking connectivity.
            appContext.startService(new Intent(appContext, getServiceClass(appContext)));
            DisplayUtil.resumeAll(context);
        } else
        if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            appContext.stopService(new Intent(appContext, getServiceClass(appContext)));
        }
    }

    protected static void addListener(ItemListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Restarts downloads from DownloadManager's queue, creating the manager from this context when
     * no instance exists yet. Tasks with mode 0 are never restarted. Each restarted task whose URL
     * maps to an AdConfig first gets a new DownloadNotifier that has no handler.
     */
    private static void resumePendingDownloads(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            // This network type name, compared case-insensitively with PREFERRED_NETWORK_TYPE,
            // decides which of the two loops below runs.
            String networkType = NetworkUtils.getNetworkTypeName(context);
            DownloadManager manager = DownloadManager.getInstance();
            if (manager == null)
                manager = DownloadManager.getInstance(context);
            List<DownloadTask> tasks = manager.getEntries();
            if (tasks != null)
            {
                if (Constants.PREFERRED_NETWORK_TYPE.equalsIgnoreCase(networkType))
                {
                    // On the preferred network every active download is restarted
                    for(DownloadTask task : tasks)
                    {
                        if (task.getMode() != 0)
                        {
                            AdConfig config = DisplayUtil.findByUrl(context, task.getUrl());
                            if (config != null)
                            {
                                task.setListener(new DownloadNotifier(context, config, null));
                            }
                            // restartAfterFailure runs even when no AdConfig matches the URL; no
                            // new listener is set in that case.
                            task.restartAfterFailure();
                        }
                    }
                } else
                {
                    // Otherwise only downloads not bound to the preferred network are restarted
                    for(DownloadTask task : tasks)
                    {
                        if (task.getMode() != 0)
                        {
                            task.getUrl();
                            // The key is the value stored in the network column; tasks whose key
                            // equals the preferred type are left waiting here.
                            String key = task.getKey();
                            if (!Constants.PREFERRED_NETWORK_TYPE.equalsIgnoreCase(key))
                            {
                                AdConfig config = DisplayUtil.findByUrl(context, task.getUrl());
                                if (config != null)
                                {
                                    task.setListener(new DownloadNotifier(context, config, null));
                                }
                                task.restartAfterFailure();
                            }
                        }
                    }
                }
            }
        }
    }
}
