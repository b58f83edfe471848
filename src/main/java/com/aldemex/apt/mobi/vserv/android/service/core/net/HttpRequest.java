/*
 * Adapts HttpTask to the names the download code uses. Each method forwards to an inherited call.
 * setListener wraps a ResponseListener in a StatusListener, so every status change reaches it with
 * this request as the source.
 */
package com.aldemex.apt.mobi.vserv.android.service.core.net;

import android.content.Context;

import com.aldemex.apt.mobi.vserv.android.service.home.network.HttpTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.NetworkTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.StatusListener;

import java.io.InputStream;

/**
 * The s/download view of a home/network HttpTask.
 */
public abstract class HttpRequest extends HttpTask {

    public HttpRequest(Context context, RequestUrl url) {
        super(context, url);
    }

    public void setListener(final ResponseListener listener) {
        setListener(new StatusListener() {
            @Override
            public void onStatusChanged(NetworkTask task, int status) {
                // HttpRequest.this passes the request, not the anonymous listener.
                listener.onResponse(HttpRequest.this, status);
            }
        });
    }

    public RequestUrl getRequestHeaders() {
        // The cast holds because the only constructor takes a RequestUrl.
        return (RequestUrl) getRequest();
    }

    public InputStream getInputStream() {
        return getContent();
    }

    public int getResponseCode() {
        return getStatus();
    }

    public void close() {
        // Closing aborts the whole task.
        abort();
    }
}
