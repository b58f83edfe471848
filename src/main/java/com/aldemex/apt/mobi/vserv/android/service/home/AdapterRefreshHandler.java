/*
 * Handler that refreshes an ItemAdapter's list when a message carries status -1 and an id that
 * DisplayUtil resolves to a known AdConfig. Messages without an id, with another status or with an
 * unknown id are ignored.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

class AdapterRefreshHandler extends Handler
{

	final ItemAdapter adapter;

	AdapterRefreshHandler(ItemAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void handleMessage(Message msg)
	{
		Bundle b = msg.getData();
		int status = b.getInt(Constants.KEY_STATUS);
		String id = b.getString(Constants.KEY_ID);
		if (id != null)
		{
			// The lookup runs on the thread whose looper this handler was created with.
			AdConfig adConfig = DisplayUtil.findConfig(adapter.context, id,
					false);
			if (adConfig != null && status == -1)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
