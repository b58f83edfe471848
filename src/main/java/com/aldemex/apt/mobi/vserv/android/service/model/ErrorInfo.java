/*
 * Holds an error code and message parsed from JSON. toString renders them as [code,message], for
 * example [-1,null] when both keys are missing.
 */
package com.aldemex.apt.mobi.vserv.android.service.model;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;

public class ErrorInfo implements JsonModel {

	public int code;
	public String message;

	@Override
	public String getJsonKey() {
		return Constants.KEY_E;
	}

	@Override
	public void parseJson(JSONObject jb) {
		try {
			// jb is not checked for null. A null argument throws, is caught below, and leaves code
			// 0 and message null.
			code = jb.isNull(Constants.KEY_B) ? -1 : jb.getInt(Constants.KEY_B);
			message = jb.isNull(Constants.KEY_C) ? null : jb.getString(Constants.KEY_C);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("[" + code + "," + message + "]");
		return str.toString();
	}

}
