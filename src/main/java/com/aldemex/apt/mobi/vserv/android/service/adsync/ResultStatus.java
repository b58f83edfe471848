package com.aldemex.apt.mobi.vserv.android.service.adsync;

import org.json.JSONObject;

/**
 * Status section of a response. A status of -1 means it was never read. ConfigFetchThread treats
 * any value other than 0 as failure.
 */
class ResultStatus implements JsonRecord {
	public int status;
	public String message;

	public ResultStatus() {
		status = -1;
	}

	@Override
	public String getKey() {
		return "c";
	}

	/**
	 * There is no null check here. A null model throws inside the try, the exception is caught,
	 * and the defaults stay.
	 */
	@Override
	public void parse(JSONObject model) {
		try {
			status = model.isNull("a") ? -1 : model.getInt("a");
			message = model.isNull("b") ? null : model.getString("b");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "";
	}
}
