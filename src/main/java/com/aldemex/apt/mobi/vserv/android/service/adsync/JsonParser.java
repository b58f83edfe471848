package com.aldemex.apt.mobi.vserv.android.service.adsync;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Maps JVM type descriptor letters to their primitive classes, for example "I" to int.class.
	 */
	public static Map PRIMITIVE_TYPES = new HashMap();
	static {
		PRIMITIVE_TYPES.put("Z", Boolean.TYPE);
	    PRIMITIVE_TYPES.put("B", Byte.TYPE);
	    PRIMITIVE_TYPES.put("C", Character.TYPE);
	    PRIMITIVE_TYPES.put("D", Double.TYPE);
	    PRIMITIVE_TYPES.put("F", Float.TYPE);
	    PRIMITIVE_TYPES.put("I", Integer.TYPE);
	    PRIMITIVE_TYPES.put("J", Long.TYPE);
	    PRIMITIVE_TYPES.put("S", Short.TYPE);
	}
	
	/**
	 * clazz needs an accessible no-argument constructor; otherwise the result is null. Null json,
	 * an absent key or malformed JSON also give null. A clazz that is not a JsonRecord throws
	 * ClassCastException.
	 */
	public static JsonRecord parseObject(Class clazz, String json) {
		JsonRecord obj = null;
		if (json == null) {
			return obj;
		}

		try {
			JSONObject model = new JSONObject(json);
			obj = (JsonRecord) clazz.newInstance();
			if ((!model.isNull(obj.getKey()))) {
				JSONObject node = model.getJSONObject(obj.getKey());

				obj.parse(node);
			} else {
				obj = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null; // ignore
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			obj = null; // ignore
		} catch (InstantiationException e) {
			e.printStackTrace();
			obj = null; // ignore
		}

		return obj;
	}

	/*
	 * parseArray()
	 */

	public static JsonRecord[] parseArray(Class clazz, String json) {
		JsonRecord[] response = null;

		if (json == null) {
			return response;
		}

		try {
			JSONObject model = new JSONObject(json);
			// This instance is created only to read getKey(); a fresh instance is created for each
			// element.
			JsonRecord obj = (JsonRecord) clazz.newInstance();

			if (!model.isNull(obj.getKey())) {
				JSONArray jsonArray = model.getJSONArray(obj.getKey());

				if (jsonArray != null) {
					// The array's element type is clazz, so the caller can cast the result to, for
					// example, AdItem[]. An empty JSON array gives a zero-length array, not null.
					response = (JsonRecord[]) Array.newInstance(clazz, jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = (JsonRecord) clazz.newInstance();
						obj.parse(jsonArray.getJSONObject(i));

						response[i] = obj;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			response = null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}

}
