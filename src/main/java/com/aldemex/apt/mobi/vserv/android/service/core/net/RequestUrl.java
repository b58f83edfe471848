/*
 * Lets download code build a request from a url string and set headers by name; set forwards each
 * header to addHeader.
 */
package com.aldemex.apt.mobi.vserv.android.service.core.net;

import com.aldemex.apt.mobi.vserv.android.service.home.network.RequestData;

/**
 * A RequestData whose headers are set, a repeated name replacing the earlier value.
 */
public class RequestUrl extends RequestData {

    public RequestUrl(String url) {
        super(url);
    }

    public void set(String name, String value) {
        addHeader(name, value);
    }
}
