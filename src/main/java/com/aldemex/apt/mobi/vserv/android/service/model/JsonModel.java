package com.aldemex.apt.mobi.vserv.android.service.model;

import org.json.JSONObject;

/**
 * Implementations need a public no-argument constructor, because ModelParser creates them by
 * reflection.
 */
public interface JsonModel {
	
	/*
	 * Returns the key under which this model's JSON is stored.
	 */
	public String getJsonKey();
	
	/*
	 * Parses this model's fields from the given JSON object.
	 */
	public void parseJson(JSONObject jb);
}
