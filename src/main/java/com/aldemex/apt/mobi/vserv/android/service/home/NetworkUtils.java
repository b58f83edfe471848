/*
 * Static helpers for the offer screens. They build an HTTP client suited to the current network,
 * post notifications, open URLs, query connectivity, and submit download tasks to the shared
 * DownloadManager without duplicating active ones. Both client setup and the mobile check depend
 * on getNetworkTypeName, which reads the active network's type name.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadCallback;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {

        /**
         * Returns null when no network is active. On a mobile network the client gets 30 s connect
         * and read timeouts, a 200 KB socket buffer, redirects and a port-80 proxy. The alternate
         * proxy host is used when the type name matches ALT_PROXY_NETWORK_TYPE, ignoring case.
         * Other networks get a default client with no proxy.
         */
        public static HttpClient createHttpClient(Context context) {
                HttpClient client = null;
                BasicHttpParams params = null;
                if(NetworkUtils.getNetworkTypeName(context) != null) {
                        if(NetworkUtils.isMobileNetwork(context)) {
                                params = new BasicHttpParams();
                                HttpConnectionParams.setConnectionTimeout(params, 30000);
                                HttpConnectionParams.setSoTimeout(params, 30000);
                                HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);
                                HttpClientParams.setRedirecting(params, true);
                                HttpHost proxy = new HttpHost(Constants.PROXY_HOST, 80);
                                if (Constants.ALT_PROXY_NETWORK_TYPE.equalsIgnoreCase(getNetworkTypeName(context))){
                                        proxy = new HttpHost(Constants.ALT_PROXY_HOST, 80);
                                }
                                setProxy(params, proxy);
                                client = new DefaultHttpClient(params);
                        } else {
                                client = new DefaultHttpClient();
                        }
                }
                return client;
        }

        /**
         * Posts a notification with an empty ticker that launches intent when tapped. flags -99
         * keeps the default flags. A percentage from 0 to 100 is prefixed to the content: 45 with
         * "Downloading" shows "45%    Downloading". Values outside that range, such as -1, show
         * the content alone. The id is offset by 400000, so a later call with the same id replaces
         * the notification.
         */
        public static void showNotification(int iconId, Context context, String title, int id, int flags, Intent intent, String content, int percentage) {
                Notification notification = new Notification(iconId, "", System.currentTimeMillis());
                // With request code 0 and FLAG_UPDATE_CURRENT, calls with matching intents share
                // one PendingIntent, and its extras are replaced by the latest call.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if(flags != -99)
                        notification.flags = flags;

                StringBuffer sb = new StringBuffer();
                if (percentage > -1 && percentage <= 100) { 
                        sb.append(percentage);
                        sb.append("%    ");
                }
                sb.append(content);
                notification.setLatestEventInfo(context, title, sb.toString(), contentIntent);

                getNotificationManager(context).notify(400000 + id, notification);
        }

        /**
         * NEW_TASK is added because the context may not be an activity, as with the overlay's
         * application context.
         */
        protected static void startViewIntent(Context context, String url) {
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent );  
        }

        /**
         * Initialize proxy settings for the specified HTTP parameters.
         * @param parameters
         * @param proxy
         */
        private static void setProxy(HttpParams parameters, HttpHost proxy) {
                parameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        /**
         * Gets if this is a mobile network.
         * @return whether it is a mobile network
         */
        protected static boolean isMobileNetwork(Context context) {
                String networkTypeName = getNetworkTypeName(context);
                // Requires an exact, case-sensitive match with one of the three type names. No
                // network (null) counts as not mobile.
                return networkTypeName != null &&
                        ((networkTypeName.compareTo(Constants.FIRST_MOBILE_NETWORK_TYPE) == 0)
                                || (networkTypeName.compareTo(Constants.SECOND_MOBILE_NETWORK_TYPE) == 0)
                                || (networkTypeName.compareTo(Constants.THIRD_MOBILE_NETWORK_TYPE) == 0));
        }

        /**
         * Gets the network type name currently used.
         * @return the network type name currently used.
         */
        public static String getNetworkTypeName(Context context) {
                ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                // Null means no active network, which createHttpClient treats as offline.
                if(activeNetwork != null) {
                        return activeNetwork.getTypeName();
                }
                return null;
        }
        
        public static NotificationManager getNotificationManager(Context context) {
                return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);    
        }
        /**
         * Looks for an existing matching task. A new or unmatched task, or one in status 4 or 5,
         * gets the listener and is started with resume. Otherwise the existing task takes this
         * request's tag and listener and reports its current status at once.
         */
        public static void submitRequest(Context context, DownloadTask downloadTask,DownloadCallback listener) {
                DownloadManager downloadManager = DownloadManager.getInstance();
            // Falls back to the context-taking getInstance when no shared instance exists yet.
            if(downloadManager == null)
                   downloadManager = DownloadManager.getInstance(context);

                DownloadTask task = downloadManager.find(downloadTask);

                if(task == null || task.getStatus() == 5 || task.getStatus() == 4) {
                   if(listener != null) downloadTask.setListener(listener);
                   downloadTask.resume();
                } else {
                   // On an existing task the listener is replaced even by null, while a new task
                   // keeps its own listener when null is passed.
                   task.setTag(downloadTask.getTag());
                   task.setListener(listener);
                   if(listener != null) listener.onStatusChanged(task, task.getStatus());
                }


        }
}
