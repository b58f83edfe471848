/*
 * Makes one change to HttpRequest: response headers are copied into a case-insensitive map, so a
 * lookup of "content-range" finds "Content-Range".
 */
package com.aldemex.apt.mobi.vserv.android.service.core.net;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * A GET of the URL with the headers set on it.
 */
public class HttpConnection extends HttpRequest {

    public HttpConnection(Context context, RequestUrl url) {
        super(context, url);
    }

    /**
     * Header names are matched whatever case the server spells them in.
     */
    @Override
    public Map getResponseHeaders() {
        Map headers = super.getResponseHeaders();
        if (headers == null) {
            // Null passes straight through, so callers see "no headers" the same way as from the
            // superclass.
            return null;
        }
        // CASE_INSENSITIVE_ORDER keeps one entry per name regardless of case. If two names differ
        // only in case, one replaces the other.
        Map result = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        result.putAll(headers);
        return result;
    }
}
