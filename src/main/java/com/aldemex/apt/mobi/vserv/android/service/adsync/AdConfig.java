package com.aldemex.apt.mobi.vserv.android.service.adsync;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Record for one ad slot's settings. Its values come from JSON via parse() or from the
 * separator-delimited form written by toDelimitedString().
 */
public class AdConfig implements JsonRecord {
	public String campaignId;
	public String campaignName;
	public int priority;
	public String format;
	public int slotId;
	public String title;
	public String landingUrl;
	public String thumbnailUrl;
	public int refreshRate;
	public String category;
	public String brand;
	public String region;
	public String language;
	public String tagline;
	public String footer;
	public int minWidth;
	public int maxWidth;
	public String sessionToken;

	/**
	 * These defaults stay in place only until parse() runs. When "s" or "t" is absent, parse()
	 * sets both to 0, so timeoutMillis does not keep 120000.
	 */
	public int retryCount = 0;
	public int timeoutMillis = 120000;
	
	public boolean enabled = false;
	public boolean loaded = false;
	public boolean expired = false;
	public int responseCode = -1;
	public int errorCode = 0;
	
	/**
	 * Top-level JSON key that JsonParser looks up for this record. AdItem uses the same "b" key.
	 */
	@Override
	public String getKey() {
		return "b";
	}

	/**
	 * A null model leaves every field as it was. Fields are assigned in order, so if an exception
	 * occurs, fields read before it hold new values and later ones keep their old values.
	 */
	@Override
	public void parse(JSONObject model) {
		if (model != null) {
			try {
				campaignId = model.isNull("a") ? null : model.getString("a");
				campaignName = model.isNull("b") ? null : model.getString("b");
				priority = model.isNull("c") ? -1 : model.getInt("c");
				format = model.isNull("d") ? null : model.getString("d");
				slotId = model.isNull("e") ? -1 : model.getInt("e");
				title = model.isNull("f") ? null : model.getString("f");
				landingUrl = model.isNull("g") ? null : model.getString("g");
				thumbnailUrl = model.isNull("h") ? null : model.getString("h");
				refreshRate = model.isNull("i") ? -1 : model.getInt("i");
				category = model.isNull("j") ? null : model.getString("j");
				brand = model.isNull("k") ? null : model.getString("k");
				region = model.isNull("l") ? null : model.getString("l");
				language = model.isNull("m") ? null : model.getString("m");
				// tagline, footer and sessionToken fall back to "" rather than null when the key
				// is absent.
				tagline = model.isNull("n") ? "" : model.getString("n");
				footer = model.isNull("o") ? "" : model.getString("o");
				minWidth = model.isNull("p") ? -1 : model.getInt("p");
				maxWidth = model.isNull("q") ? -1 : model.getInt("q");
				sessionToken = model.isNull("r") ? "" : model.getString("r");

				this.retryCount = model.isNull("s") ? 0 : model.getInt("s");
				this.timeoutMillis = model.isNull("t") ? 0 : model.getInt("t");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String toString() {
		return "";
	}
	
	/**
	 * Expects at least 22 fields, in the same order that toDelimitedString() writes them. Too few
	 * fields or a non-numeric value makes this return false. Any fields assigned before the
	 * failure stay changed.
	 */
	public boolean parseDelimited(String str) {
		boolean isParsed = false;
		
		String[] string_array = DisplayUtil.split(str, Constants.SEPARATOR);
		if (string_array != null) {
			try {
				campaignId = string_array[0];
				campaignName = string_array[1];
				priority = Integer.valueOf(string_array[2]);
				format = string_array[3];
				slotId = Integer.valueOf(string_array[4]);
				title = string_array[5];
				landingUrl = string_array[6];
				thumbnailUrl = string_array[7];
				refreshRate = Integer.valueOf(string_array[8]);
				category = string_array[9];
				brand = string_array[10];
				region = string_array[11];
				language = string_array[12];
				tagline = string_array[13];
				footer = string_array[14];
				minWidth = Integer.valueOf(string_array[15]);
				maxWidth = Integer.valueOf(string_array[16]);
				sessionToken = string_array[17];
				
				responseCode = Integer.valueOf(string_array[18]);
				errorCode = Integer.valueOf(string_array[19]);
				retryCount = Integer.valueOf(string_array[20]);
				timeoutMillis = Integer.valueOf(string_array[21]);
				
				isParsed = true;
			} catch (Exception ex) {}
		}
		
		return isParsed;
	}
	
	/**
	 * Writes 22 fields, each followed by the separator, so the output ends with a trailing
	 * separator. A null String field is written as the text "null". enabled, loaded and expired
	 * are not written.
	 */
	public String toDelimitedString() {
		StringBuffer str = new StringBuffer();
		
	  	str.append(campaignId).append(Constants.SEPARATOR)
		.append(campaignName).append(Constants.SEPARATOR)
		.append(priority).append(Constants.SEPARATOR)
		.append(format).append(Constants.SEPARATOR)
		.append(slotId).append(Constants.SEPARATOR)
		.append(title).append(Constants.SEPARATOR)
		.append(landingUrl).append(Constants.SEPARATOR)
		
		.append(thumbnailUrl).append(Constants.SEPARATOR)
		.append(refreshRate).append(Constants.SEPARATOR)
		.append(category).append(Constants.SEPARATOR)
		.append(brand).append(Constants.SEPARATOR)
		
		.append(region).append(Constants.SEPARATOR)
		.append(language).append(Constants.SEPARATOR)
		.append(tagline).append(Constants.SEPARATOR)
		.append(footer).append(Constants.SEPARATOR)
		
		.append(minWidth).append(Constants.SEPARATOR)
		.append(maxWidth).append(Constants.SEPARATOR)
		.append(sessionToken).append(Constants.SEPARATOR)
		.append(responseCode).append(Constants.SEPARATOR)
		
		.append(errorCode).append(Constants.SEPARATOR)
		.append(retryCount).append(Constants.SEPARATOR)
		.append(timeoutMillis).append(Constants.SEPARATOR);
		
		return str.toString();
	}
};
