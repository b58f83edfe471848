/*
 * Receives each status change, together with its request, through the wrapper in
 * HttpRequest.setListener.
 */
package com.aldemex.apt.mobi.vserv.android.service.core.net;

/**
 * Told of each status change of a request (-4, -3, -2, -1, 200), on the thread that makes it.
 */
public interface ResponseListener {
    void onResponse(HttpRequest request, int messageType);
}
