package com.aldemex.apt.mobi.vserv.android.service.adsync;

import java.io.Serializable;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

/**
 * One ad entry, filled from the array under key "b". impressions, clicks and enabled are never
 * read from JSON.
 */
public class AdItem implements JsonRecord, Serializable {
	public String id;
	public String title;
	public int type;
	public String url;
	public int width;
	public String imageUrl;
	public String clickUrl;
	public String trackingUrl;
	public int position;
	public String category;
	public String description;
	public String brand;
	public boolean active;
	public boolean sticky;
	public boolean closable;
	public String packageName;
	public boolean secure;
	public String extra;
	public String token;
	public int priority;
	public int weight;
	public int impressions = 0;
	public int clicks = 0;
	public String label;
	public String subtitle = "";
	public String footerText = "";
	public boolean enabled = false;
	
	private static final String SEPARATOR = Constants.SEPARATOR;
	
	public AdItem() { }

	@Override
	public String getKey() {
		return "b";
	}

	@Override
	public void parse(JSONObject model) {
		if (model != null) {
			try {
				id = model.isNull("a") ? null : model.getString("a");
				title = model.isNull("b") ? null : model.getString("b");
				type = model.isNull("c") ? -1 : model.getInt("c");
				url = model.isNull("d") ? null : model.getString("d");
				width = model.isNull("e") ? -1 : model.getInt("e");
				imageUrl = model.isNull("f") ? null : model.getString("f");
				clickUrl = model.isNull("g") ? null : model.getString("g");
				trackingUrl = model.isNull("h") ? null : model.getString("h");
				position = model.isNull("i") ? -1 : model.getInt("i");
				category = model.isNull("j") ? null : model.getString("j");
				description = model.isNull("k") ? null : model.getString("k");
				brand = model.isNull("l") ? null : model.getString("l");
				// active and sticky default to true when absent; closable and secure default to
				// false.
				active = model.isNull("m") ? true : model.getBoolean("m");
				sticky = model.isNull("n") ? true : model.getBoolean("n");
				closable = model.isNull("o") ? false : model.getBoolean("o");
				packageName = model.isNull("p") ? null : model.getString("p");
				secure = model.isNull("q") ? false : model.getBoolean("q");
				extra = model.isNull("r") ? null : model.getString("r");
				token = model.isNull("s") ? null : model.getString("s");
				priority = model.isNull("t") ? 0 : model.getInt("t");
				weight = model.isNull("u") ? 0 : model.getInt("u");
				// Absent keys set subtitle and footerText to null, replacing the "" initializers.
				subtitle = model.isNull("v") ? null : model.getString("v");
				footerText = model.isNull("w") ? null : model.getString("w");
				label = model.isNull("x") ? null : model.getString("x");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString() {
		return "";
	}
};
