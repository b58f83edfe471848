/*
 * Fetches a slot's offer details from the ad server with one blocking GET and splits the JSON
 * answer into a status object and an item array, stored in one map. fetchText is package-visible
 * and is also used by ServerClient for its sync call. The singleton keeps the application context,
 * so an Activity passed in is not retained.
 */
package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;

import com.aldemex.apt.mobi.vserv.android.service.home.network.HttpTask;
import com.aldemex.apt.mobi.vserv.android.service.home.network.RequestData;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Asks the ad server for the offers related to a slot.
 */
public class ApiClient {
	private static ApiClient instance;
	private final Context context;

	private ApiClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context builds the instance, and later contexts are ignored.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	/**
	 * Sends the slot, the session token and the device facts. The answer's ResultStatus and
	 * AdItem[] are keyed by their class names; null when the call fails.
	 */
	public HashMap fetchDetails(String slotId, String sessionToken) {
		try {
			// Both query values are URL-encoded as UTF-8, and the "" + prefix turns a null toJson
			// result into the text "null" instead of throwing.
			String body = fetchText(context, DisplayUtil.getServerUrl(context, Constants.DETAILS_PATH + slotId)
					+ "?b=" + URLEncoder.encode(sessionToken, "UTF-8")
					+ "&c=" + URLEncoder.encode("" + new DeviceInfo(context).toJson(), "UTF-8"));
			if (body == null) {
				return null;
			}
			HashMap result = new HashMap();
			// The same body text is handed to both the object parse and the array parse.
			result.put(ResultStatus.class.getName(), JsonParser.parseObject(ResultStatus.class, body));
			AdItem[] items = (AdItem[]) JsonParser.parseArray(AdItem.class, body);
			// When the array parse gives null, the loop is skipped and null is still stored under
			// AdItem's class name.
			for (int i = 0; items != null && i < items.length; i++) {
				items[i].imageUrl = DisplayUtil.resolve(context, items[i].imageUrl);
				items[i].url = DisplayUtil.resolve(context, items[i].url);
			}
			result.put(AdItem.class.getName(), items);
			return result;
		} catch (Exception e) {
			// Any failure, whether encoding, network or parsing, gives null, just like a non-2xx
			// reply.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GETs url on the calling thread; the body, or null unless the reply is 2xx.
	 */
	static String fetchText(Context context, String url) throws Exception {
		HttpTask task = new HttpTask(context, new RequestData(url));
		return task.execute() ? DisplayUtil.readText(task.getContent()) : null;
	}
}
