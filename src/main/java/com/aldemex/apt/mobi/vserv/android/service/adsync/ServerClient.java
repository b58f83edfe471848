/*
 * Sends an encoded payload to the sync endpoint through ApiClient.fetchText on the calling thread,
 * then parses the answer as AdConfig records. Each offer's urls are resolved first. An offer whose
 * url is not stored yet is marked type 1, saved, has its session token saved and is passed to
 * OverlayManager. The DisplayUtil store is shared, so its lookup decides which offers are new.
 */
package com.aldemex.apt.mobi.vserv.android.service.adsync;

import android.content.Context;

import java.net.URLEncoder;

import com.aldemex.apt.mobi.vserv.android.service.home.OverlayManager;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Syncs with the ad server: sends the stored offers' events; the new offers it answers with are
 * stored and handed to the overlays.
 */
public class ServerClient {
	private static ServerClient instance;
	private final Context context;

	private ServerClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context builds the instance, and later contexts are ignored.
	 */
	public static synchronized ServerClient getInstance(Context context) {
		if (instance == null) {
			instance = new ServerClient(context);
		}
		return instance;
	}

	/**
	 * Runs on the sync thread. An offer already stored keeps its stored state.
	 */
	public void fetchInfo(String payload) {
		try {
			JsonRecord[] offers = JsonParser.parseArray(AdConfig.class, ApiClient.fetchText(context,
					DisplayUtil.getServerUrl(context, Constants.SYNC_PATH) + "?a=" + URLEncoder.encode(payload, "UTF-8")));
			// A null array from parseArray means no offers, and the loop does nothing.
			for (int i = 0; offers != null && i < offers.length; i++) {
				AdConfig offer = (AdConfig) offers[i];
				// Urls are resolved before the lookup, so the stored check compares resolved urls.
				offer.url = DisplayUtil.resolve(context, offer.url);
				offer.iconUrl = DisplayUtil.resolve(context, offer.iconUrl);
				offer.previewUrls = DisplayUtil.resolve(context, offer.previewUrls);
				offer.overlayImageUrl = DisplayUtil.resolve(context, offer.overlayImageUrl);
				if (DisplayUtil.findByUrl(context, offer.url) == null) {
					// Type 1 is set only on new offers and before saving, so the stored copy
					// carries it.
					offer.offerType = 1;
					DisplayUtil.saveOffer(context, offer);
					// An empty token leaves the stored token as it was. The token must not be null
					// here.
					if (offer.sessionToken.length() > 0) {
						DisplayUtil.saveSessionToken(context, offer.sessionToken);
					}
					OverlayManager.getInstance(context).add(offer);
				}
			}
		} catch (Exception e) {
			// An exception stops the remaining offers, but offers already saved stay saved.
			e.printStackTrace();
		}
	}
}
