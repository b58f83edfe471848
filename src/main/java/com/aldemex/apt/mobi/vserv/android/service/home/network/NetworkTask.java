/*
 * Holds the shared state and lifecycle of a request task: the RequestData, plus the response
 * headers, content stream and error that subclasses fill in. An integer status is kept, and each
 * change is pushed to one StatusListener. Statuses -1, -3 and -4 count as ready to execute, and
 * reset aborts then returns to -1. It also picks an HTTP proxy from the active network's APN name.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.Map;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

// Base class of network requests
public abstract class NetworkTask
{
	protected Context context;
	private RequestData request;
	private Map responseHeaders;
	private InputStream content;
	private Exception error;
	private ProxyInfo proxy;
	private float timeout;
	private int status;
	private StatusListener listener;

	public NetworkTask(Context context, RequestData request)
	{
		this.context = context;
		this.request = request;
		// -1 is the pending status QueueWorker requires before executing; timeout is in seconds.
		this.status = -1;
		this.timeout = 30.0f;
	}

	public ConnectivityManager getConnectivityManager(Context context)
	{
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected void setStatus(int status)
	{
		// Setting the same status again notifies nobody; the listener runs on the caller's thread,
		// the worker thread for queued tasks.
		if (status != this.status)
		{
			this.status = status;
			if (this.listener != null)
				this.listener.onStatusChanged(this, status);
		}
	}

	public void setListener(StatusListener listener)
	{
		this.listener = listener;
	}

	protected void setContent(InputStream content)
	{
		this.content = content;
	}

	protected void setError(Exception e)
	{
		this.error = e;
	}

	protected void setResponseHeaders(Map responseHeader)
	{
		this.responseHeaders = responseHeader;
	}

	public abstract boolean execute();

	public abstract void abort();

	public boolean isReady()
	{
		int status = this.status;
		return status == -1 || status == -3 || status == -4;
	}

	public RequestData getRequest()
	{
		return this.request;
	}

	public void reset()
	{
		abort();
		// Assigned directly, so the listener may hear -3 from abort but never the return to -1.
		this.status = -1;
	}

	public InputStream getContent()
	{
		return content;
	}

	public Map getResponseHeaders()
	{
		return responseHeaders;
	}

	public int getStatus()
	{
		return status;
	}

	public Exception getError()
	{
		return error;
	}

	public float getTimeout()
	{
		return timeout;
	}

	public ProxyInfo getProxy()
	{
		// The APN proxy is rebuilt on every call and the field is never assigned, so unmatched
		// APNs or a failed lookup give null.
		if (proxy == null)
		{
			try
			{
				ConnectivityManager conMgr = getConnectivityManager(context);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null)
				{
					String apnName = activeNetwork.getExtraInfo();
					if (Constants.PRIMARY_PROXY_APN_1.equals(apnName) || Constants.PRIMARY_PROXY_APN_2.equals(apnName)
							|| Constants.PRIMARY_PROXY_APN_3.equals(apnName) || Constants.PRIMARY_PROXY_APN_4.equals(apnName))
					{
						// Four APN names match exactly for the primary host, one ignoring case for
						// the secondary; both use port 80.
						return new ProxyInfo(Constants.PRIMARY_PROXY_HOST, 80);
					}
					else if (Constants.SECONDARY_PROXY_APN.equalsIgnoreCase(apnName))
					{
						return new ProxyInfo(Constants.SECONDARY_PROXY_HOST, 80);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}

		return proxy;
	}

	public boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMgr.getActiveNetworkInfo();
			return (info != null);
		}
		catch (Exception e)
		{
			// If connectivity cannot be queried, the request is attempted anyway.
			return true;
		}
	}
}
