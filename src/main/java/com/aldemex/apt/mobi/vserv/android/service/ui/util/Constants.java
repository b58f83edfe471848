/*
 * Label texts and the title bar colour of the offer detail panel; the colour is a "#RRGGBB"
 * string, not an int.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.util;

/**
 * Texts and colours of the offer detail panel.
 */
public final class Constants
{
	public static final String TITLE_BAR_COLOR = "#31C7CE";
	public static final String NAME_LABEL = "Name";
	public static final String AUTHOR_LABEL = "Developer";
	public static final String DATE_LABEL = "Updated";
	public static final String SIZE_LABEL = "Size";
	public static final String DESCRIPTION_LABEL = "Description";
	public static final String VENDOR_LABEL = "More apps";
	public static final String CONFIRM_LABEL = "Install";

	private Constants()
	{
	}
}
