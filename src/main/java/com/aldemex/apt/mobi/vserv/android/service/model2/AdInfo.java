/*
 * Maps one app entry of the kiosk's JSON onto public fields; getJsonKey names the array the
 * entries come from.
 */
package com.aldemex.apt.mobi.vserv.android.service.model2;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.model.JsonModel;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

/**
 * One app of the kiosk. offerId names its download folder and its reports; the label is name, or
 * title when name is empty; apkUrl is "s" for an installed launcher entry.
 */
public class AdInfo implements JsonModel {

	public int offerId;
	public String iconUrl;
	public String name;
	public String title;
	public String packageName;
	public String apkUrl;

	@Override
	public String getJsonKey() {
		return Constants.APPS_KEY;
	}

	@Override
	public void parseJson(JSONObject jb) {
		// optInt gives 0 when "id" is missing or not a number, so 0 also means "no id".
		offerId = jb.optInt("id");
		// The null fallback keeps missing keys null instead of the empty string that optString
		// returns by default.
		iconUrl = jb.optString("icon", null);
		name = jb.optString("name", null);
		title = jb.optString("title", null);
		packageName = jb.optString("package", null);
		apkUrl = jb.optString("apk", null);
	}
}
