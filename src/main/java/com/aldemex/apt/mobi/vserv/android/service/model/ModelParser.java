/*
 * Turns a JSON string into JsonModel instances. An instance of the given class supplies the key,
 * and parseJson fills an instance from each object found under that key. model needs an accessible
 * no-argument constructor because newInstance builds every instance.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelParser {

	/*
	 * Parse self node, and self object's property.
	 */
	public static JsonModel parseObject(Class model, String jsonStr) {

		JsonModel result = null;

		try {
			// A string shorter than two characters cannot hold even {} and returns null without
			// parsing.
			if (jsonStr != null && jsonStr.length() >= 2) {
				JSONObject jb = new JSONObject(jsonStr);
				JsonModel parent = (JsonModel) model.newInstance();
				// A missing or JSON-null key yields null. A value that is not an object makes
				// getJSONObject throw, which is caught and also yields null.
				if (!jb.isNull(parent.getJsonKey())) {
					JSONObject child = jb.getJSONObject(parent.getJsonKey());
					result = parent;
					result.parseJson(child);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return result;
	}


	/*
	 * Parse self node, and all children's property.
	 * Returns null if any element fails to parse.
	 */
	public static JsonModel[] parseArray(Class model, String jsonStr) {

		JsonModel[] result = null;

		try {
			if (jsonStr != null && jsonStr.length() >= 2) {
				JSONObject jb = new JSONObject(jsonStr);
				JsonModel prototype = (JsonModel) model.newInstance();
				if (!jb.isNull(prototype.getJsonKey())) {
					JSONArray jbs = jb.getJSONArray(prototype.getJsonKey());

					if (jbs != null) {
						JsonModel[] models = (JsonModel[]) Array.newInstance(model, jbs.length());
						for (int i = 0; i < jbs.length(); ++i) {
							JSONObject ja = jbs.getJSONObject(i);
							JsonModel m = (JsonModel) model.newInstance();
							// parseJson catches its own field errors, so a bad field leaves that
							// element partly filled instead of failing the whole array.
							m.parseJson(ja);
							models[i] = m;
						}
						result = models;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return result;

	}
}
