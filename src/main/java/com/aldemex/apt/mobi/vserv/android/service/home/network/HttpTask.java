/*
 * Runs one RequestData over HTTP and records the outcome on the task. execute checks status and
 * connectivity, then builds a fresh client with the task's timeout and any APN proxy. It sends a
 * GET with the query in the URL, or a POST with the query as body, and stores the response
 * headers, body stream and status. Status is -2 while sending, 200 for any 2xx reply, -3
 * otherwise, and -4 when no network is active.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

/**
 * HTTP version of NetworkTask using Apache DefaultHttpClient. A new client is built on each
 * execute and shut down when it fails, so abort shuts down only the one in use.
 */
public class HttpTask extends NetworkTask
{
	/**
	 * Client of the latest execute, kept so abort can shut its connections down.
	 */
	private HttpClient client;

	public HttpTask(Context context, RequestData request)
	{
		super(context, request);
	}

	public void attachEntity(HttpPost post, HttpEntity entity)
	{
		post.setEntity(entity);
	}

	@Override
	public boolean execute()
	{
		// Tasks at -2 (sending) or 200 (done) are refused until reset or resubmitted.
		if (!isReady()) return false;

		// check network availability
		if (!isNetworkAvailable())
		{
			setStatus(-4);
			return false;
		}

		// Clears any earlier error; status -2 makes isReady false, so a second execute is refused
		// until this run ends.
		setError(null);
		setStatus(-2);

		client = new DefaultHttpClient();

		// Set up timeout
		float timeout = getTimeout();
		if (timeout > 0)
		{
			// Seconds to milliseconds: the default 30.0 becomes 30000 ms for both socket read and
			// connect.
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) (timeout * 1000));
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) (timeout * 1000));
		}

		// Set up proxy
		ProxyInfo proxy = getProxy();
		if (proxy != null)
		{
			HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(), Constants.PROXY_SCHEME);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}

		// Generate message entity
		RequestData request = getRequest();
		HttpUriRequest message;
		// Method 0 sends GET, whose toString appends the encoded query to the URL; any other value
		// posts the same query as the body.
		if (request.getMethod() == 0)
		{
			message = new HttpGet(request.toString());
		}
		else
		{
			HttpPost post = new HttpPost(request.getUrl());
			try
			{
				attachEntity(post, new StringEntity(request.buildQuery()));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			message = post;
		}

		// Set up headers
		for (Object header : request.getHeaders().entrySet())
		{
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) header;
			// A null header key or value throws NullPointerException here, outside the try below.
			message.addHeader(entry.getKey().toString(), entry.getValue().toString());
		}

		// Execute the request
		try
		{
			HttpResponse response = client.execute(message);
			int statusCode = response.getStatusLine().getStatusCode();

			// Get response headers
			Map<String, String> headers = new HashMap<String, String>();
			for (Header header : response.getAllHeaders())
				headers.put(header.getName(), header.getValue());
			setResponseHeaders(headers);

			// Get response body
			HttpEntity body = response.getEntity();
			// On success the client stays open so the caller can still read this stream through
			// getContent.
			setContent(body.getContent());

			String statusStr = "" + statusCode;
			// Success is judged on the code's decimal text: 204 becomes status 200, while 301 or
			// 404 become -3 with the body still stored.
			if (statusStr.startsWith("2"))
			{
				setStatus(200);
				return true;
			}
			setStatus(-3);
		}
		catch (OutOfMemoryError e)
		{
			setError(null);
			setStatus(-3);
		}
		catch (Exception e)
		{
			setError(e);
			setStatus(-3);
		}

		// A failed request releases its client's connections.
		client.getConnectionManager().shutdown();
		return false;
	}

	@Override
	public void abort()
	{
		// Only a sending (-2) or finished (200) task is torn down; ending at -3 lets
		// TaskQueue.removeFailed drop it.
		if (isReady()) return;
		if (client != null)
			client.getConnectionManager().shutdown();
		setResponseHeaders(null);
		setContent(null);
		setError(null);
		setStatus(-3);
	}
}
