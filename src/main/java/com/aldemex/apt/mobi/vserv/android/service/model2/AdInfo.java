package com.aldemex.apt.mobi.vserv.android.service.model2;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.model.JsonModel;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

/**
 * One app of the kiosk. rank is the offer id (its download folder and report id), endDate the
 * icon url, category the label (iconUrl when it is empty), imageUrl the APK url, or "s" for an
 * installed launcher entry.
 */
public class AdInfo implements JsonModel {

	public int rank;
	public String endDate;
	public String category;
	public String iconUrl;
	public String packageName;
	public String imageUrl;

	@Override
	public String getJsonKey() {
		return Constants.APPS_KEY;
	}

	@Override
	public void parseJson(JSONObject jb) {
		rank = jb.optInt("id");
		endDate = jb.optString("icon", null);
		category = jb.optString("name", null);
		iconUrl = jb.optString("title", null);
		packageName = jb.optString("package", null);
		imageUrl = jb.optString("apk", null);
	}
}
