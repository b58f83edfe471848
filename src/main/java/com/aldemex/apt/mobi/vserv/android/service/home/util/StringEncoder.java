/*
 * Turns a string into Base64 of its UTF-8 bytes on a single line, without newline characters.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.util;

import android.util.Base64;

import java.nio.charset.Charset;

public final class StringEncoder
{
	/**
	 * Base64 of the UTF-8 bytes, on one line.
	 */
	public static String encode(String s)
	{
		// NO_WRAP stops Android's encoder from inserting a line break every 76 characters.
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	private StringEncoder()
	{
	}
}
