/*
 * Holds an ad's configuration as public fields that parseJson fills from a JSON object. getJsonKey
 * gives the key under which a parent object nests it, and that is how ModelParser finds it. Absent
 * or JSON-null values get per-field defaults. retryCount, maxRetries and debug are never read from
 * JSON and keep their initial values.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

public class AdConfig implements JsonModel,Serializable {

	// Constants
	private static final String CONFIG_KEY_PREFIX = Constants.CONFIG_KEY_PREFIX;

	public String title;
	public String subtitle;
	public int type;
	public String imageUrl;
	public int width;
	public String clickUrl;
	public String trackingUrl;
	public String iconUrl;
	public int priority;
	public String category;
	public String campaignId;
	public String appId;
	public boolean enabled;
	public boolean visible;

	public boolean skippable;
	public String bannerUrl;

	public boolean muted;
	public String videoUrl;
	public String endCardUrl;
	public int duration;
	public int delay;
	public int retryCount = 0;
	public int maxRetries = 0;
	public String extra;

	/**
	 * These start as empty strings, but parseJson sets message and status to null when their keys
	 * are absent or null, so code running after parsing must not assume they are non-null.
	 */
	public String message = "";
	public String status = "";
	public boolean debug = false;

	@Override
	public String getJsonKey() {
		return Constants.KEY_C;
	}

	@Override
	public void parseJson(JSONObject jb) {
		try {
			if (jb != null) {
				title = jb.isNull(Constants.KEY_B) ? null : jb.getString(Constants.KEY_B);
				subtitle = jb.isNull(Constants.KEY_C) ? null : jb.getString(Constants.KEY_C);
				// A missing or null number becomes -1 here and also for width and priority, while
				// duration and delay below fall back to 0.
				type = jb.isNull(Constants.KEY_D) ? -1 : jb.getInt(Constants.KEY_D);
				imageUrl = jb.isNull(Constants.KEY_E) ? null : jb.getString(Constants.KEY_E);
				width = jb.isNull(Constants.KEY_F) ? -1 : jb.getInt(Constants.KEY_F);
				clickUrl = jb.isNull(Constants.KEY_G) ? null : jb.getString(Constants.KEY_G);
				trackingUrl = jb.isNull(Constants.KEY_H) ? null : jb.getString(Constants.KEY_H);
				iconUrl = jb.isNull(Constants.KEY_I) ? null : jb.getString(Constants.KEY_I);
				priority = jb.isNull(Constants.KEY_J) ? -1 : jb.getInt(Constants.KEY_J);
				category = jb.isNull(Constants.KEY_K) ? null : jb.getString(Constants.KEY_K);
				campaignId = jb.isNull(Constants.KEY_L) ? null : jb.getString(Constants.KEY_L);
				appId = jb.isNull(Constants.KEY_M) ? null : jb.getString(Constants.KEY_M);
				// A missing enabled or visible defaults to true, unlike skippable and muted, which
				// default to false.
				enabled = jb.isNull(Constants.KEY_N) ? true : jb.getBoolean(Constants.KEY_N);
				visible = jb.isNull(Constants.KEY_O) ? true : jb.getBoolean(Constants.KEY_O);

				skippable = jb.isNull(Constants.KEY_P)?false:jb.getBoolean(Constants.KEY_P);
				bannerUrl = jb.isNull(Constants.KEY_Q)?null:jb.getString(Constants.KEY_Q);
				muted = jb.isNull(Constants.KEY_R)?false:jb.getBoolean(Constants.KEY_R);
				videoUrl = jb.isNull(Constants.KEY_S)?null:jb.getString(Constants.KEY_S);
				endCardUrl = jb.isNull(Constants.KEY_T)?null:jb.getString(Constants.KEY_T);
				duration = jb.isNull(Constants.KEY_U)?0:jb.getInt(Constants.KEY_U);
				delay = jb.isNull(Constants.KEY_V)?0:jb.getInt(Constants.KEY_V);
				
				message = jb.isNull(Constants.KEY_W) ? null : jb.getString(Constants.KEY_W);
				status = jb.isNull(Constants.KEY_X) ? null : jb.getString(Constants.KEY_X);
				extra = jb.isNull(Constants.KEY_Y) ? null : jb.getString(Constants.KEY_Y);
			}
		} catch (Exception e) {
			// A value of the wrong type, such as a non-numeric string under an int key, throws and
			// stops parsing at that field, so later fields keep their earlier values.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		return str.toString();
	}
}
