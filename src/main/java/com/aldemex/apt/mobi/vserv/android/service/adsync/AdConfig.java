package com.aldemex.apt.mobi.vserv.android.service.adsync;

import org.json.JSONObject;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * Record for one ad slot's settings. Its values come from JSON via parse() or from the
 * separator-delimited form written by toDelimitedString().
 */
public class AdConfig implements JsonRecord {
	public String description;
	public String url;
	public int actionType;
	public String appName;
	public int slotId;
	public String packageName;
	public String title;
	public String date;
	public int sizeKb;
	public String author;
	public String iconUrl;
	public String previewUrls;
	public String overlayImageUrl;
	public String tagline;
	public String footer;
	public int minWidth;
	public int closeDelaySeconds;
	public String sessionToken;

	/**
	 * These defaults stay in place only until parse() runs. When "s" or "t" is absent, parse()
	 * sets both to 0, so timeoutSeconds does not keep 120000.
	 */
	public int downloadOnTap = 0;
	public int timeoutSeconds = 120000;
	
	public boolean installed = false;
	public boolean downloaded = false;
	public boolean downloading = false;
	public int event = -1;
	public int offerType = 0;
	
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
				description = model.isNull("a") ? null : model.getString("a");
				url = model.isNull("b") ? null : model.getString("b");
				actionType = model.isNull("c") ? -1 : model.getInt("c");
				appName = model.isNull("d") ? null : model.getString("d");
				slotId = model.isNull("e") ? -1 : model.getInt("e");
				packageName = model.isNull("f") ? null : model.getString("f");
				title = model.isNull("g") ? null : model.getString("g");
				date = model.isNull("h") ? null : model.getString("h");
				sizeKb = model.isNull("i") ? -1 : model.getInt("i");
				author = model.isNull("j") ? null : model.getString("j");
				iconUrl = model.isNull("k") ? null : model.getString("k");
				previewUrls = model.isNull("l") ? null : model.getString("l");
				overlayImageUrl = model.isNull("m") ? null : model.getString("m");
				// tagline, footer and sessionToken fall back to "" rather than null when the key
				// is absent.
				tagline = model.isNull("n") ? "" : model.getString("n");
				footer = model.isNull("o") ? "" : model.getString("o");
				minWidth = model.isNull("p") ? -1 : model.getInt("p");
				closeDelaySeconds = model.isNull("q") ? -1 : model.getInt("q");
				sessionToken = model.isNull("r") ? "" : model.getString("r");

				this.downloadOnTap = model.isNull("s") ? 0 : model.getInt("s");
				this.timeoutSeconds = model.isNull("t") ? 0 : model.getInt("t");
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
		
		String[] fields = DisplayUtil.split(str, Constants.SEPARATOR);
		if (fields != null) {
			try {
				description = fields[0];
				url = fields[1];
				actionType = Integer.valueOf(fields[2]);
				appName = fields[3];
				slotId = Integer.valueOf(fields[4]);
				packageName = fields[5];
				title = fields[6];
				date = fields[7];
				sizeKb = Integer.valueOf(fields[8]);
				author = fields[9];
				iconUrl = fields[10];
				previewUrls = fields[11];
				overlayImageUrl = fields[12];
				tagline = fields[13];
				footer = fields[14];
				minWidth = Integer.valueOf(fields[15]);
				closeDelaySeconds = Integer.valueOf(fields[16]);
				sessionToken = fields[17];
				
				event = Integer.valueOf(fields[18]);
				offerType = Integer.valueOf(fields[19]);
				downloadOnTap = Integer.valueOf(fields[20]);
				timeoutSeconds = Integer.valueOf(fields[21]);
				
				isParsed = true;
			} catch (Exception ex) {}
		}
		
		return isParsed;
	}
	
	/**
	 * Writes 22 fields, each followed by the separator, so the output ends with a trailing
	 * separator. A null String field is written as the text "null". installed, downloaded and downloading
	 * are not written.
	 */
	public String toDelimitedString() {
		StringBuffer str = new StringBuffer();
		
	  	str.append(description).append(Constants.SEPARATOR)
		.append(url).append(Constants.SEPARATOR)
		.append(actionType).append(Constants.SEPARATOR)
		.append(appName).append(Constants.SEPARATOR)
		.append(slotId).append(Constants.SEPARATOR)
		.append(packageName).append(Constants.SEPARATOR)
		.append(title).append(Constants.SEPARATOR)
		
		.append(date).append(Constants.SEPARATOR)
		.append(sizeKb).append(Constants.SEPARATOR)
		.append(author).append(Constants.SEPARATOR)
		.append(iconUrl).append(Constants.SEPARATOR)
		
		.append(previewUrls).append(Constants.SEPARATOR)
		.append(overlayImageUrl).append(Constants.SEPARATOR)
		.append(tagline).append(Constants.SEPARATOR)
		.append(footer).append(Constants.SEPARATOR)
		
		.append(minWidth).append(Constants.SEPARATOR)
		.append(closeDelaySeconds).append(Constants.SEPARATOR)
		.append(sessionToken).append(Constants.SEPARATOR)
		.append(event).append(Constants.SEPARATOR)
		
		.append(offerType).append(Constants.SEPARATOR)
		.append(downloadOnTap).append(Constants.SEPARATOR)
		.append(timeoutSeconds).append(Constants.SEPARATOR);
		
		return str.toString();
	}
};
