package com.aldemex.apt.mobi.vserv.android.service.adsync;

import org.json.JSONObject;

/**
 * Contract for records that JsonParser can fill. getKey() names the top-level JSON key; parse()
 * reads the object found under that key.
 */
interface JsonRecord {
	String getKey();

	void parse(JSONObject model);
}
