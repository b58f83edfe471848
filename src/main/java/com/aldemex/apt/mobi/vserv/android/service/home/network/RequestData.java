/*
 * Describes a request as a URL, method code, headers and parameters, and turns the parameters into
 * a URL-encoded query used after "?" or as a POST body. Both maps keep insertion order.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.StringEncoder;

// Data used for requesting to the server
public class RequestData
{
	private String url;
	private int method;
	private Map headers;
	private Map params;

	private boolean encodeQuery;

	public RequestData(String url)
	{
		this.url = url;
		this.method = 0;

		this.params = new LinkedHashMap();
	}

	public synchronized Map getHeaders()
	{
		// Created on first use under the lock, so callers never get null.
		if (headers == null)
		{
			headers = new LinkedHashMap();
			return headers;
		}
		return headers;
	}

	public synchronized void addHeader(String key, Object value)
	{
		if (headers == null)
		{
			headers = new LinkedHashMap();
			headers.put(key, value);
		}
		else
			headers.put(key, value);
	}

	public int getMethod()
	{
		return method;
	}

	public String getUrl()
	{
		return this.url;
	}

	public String buildQuery()
	{
		String query;
		if (params.isEmpty())
			query = "";
		else
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Iterator keys = params.keySet().iterator();
			while (keys.hasNext())
			{
				String key = (String) keys.next();
				Object value = params.get(key);
				// Null values are skipped, so such a parameter is omitted rather than sent empty.
				if (value != null)
					nameValuePairs.add(new BasicNameValuePair(key, value.toString()));
			}
			// Pairs join as key=value with "&" in insertion order, e.g. a→1, b→"x y" gives
			// "a=1&b=x+y"; if encodeQuery is set, StringEncoder.encode then transforms the result.
			query = URLEncodedUtils.format(nameValuePairs, Constants.QUERY_CHARSET);
			query = encodeQuery ? StringEncoder.encode(query) : query;
		}
		return query;
	}

	@Override
	public String toString()
	{
		String fullUrl;
		String query;
		query = buildQuery();
		// With no usable params, the bare URL is returned with no trailing "?".
		if (query.equals(""))
			fullUrl = url;
		else
			fullUrl = url + "?" + query;

		return fullUrl;
	}
}
