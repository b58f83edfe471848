package com.aldemex.apt.mobi.vserv.android.service.home.util;

/**
 * Values shared by the offers part and its network layer.
 */
public final class Constants
{
	// network layer: operator WAP gateways (port 80) chosen by the active APN
	public static final String PRIMARY_PROXY_APN_1 = "cmwap";
	public static final String PRIMARY_PROXY_APN_2 = "uniwap";
	public static final String PRIMARY_PROXY_APN_3 = "3gwap";
	public static final String PRIMARY_PROXY_APN_4 = "cmwap:GSM";
	public static final String PRIMARY_PROXY_HOST = "10.0.0.172";
	public static final String SECONDARY_PROXY_APN = "ctwap";
	public static final String SECONDARY_PROXY_HOST = "10.0.0.200";
	public static final String PROXY_SCHEME = "http";
	public static final String QUERY_CHARSET = "UTF-8";
	public static final String QUEUE_NAME_PREFIX = "queue-";

	private Constants()
	{
	}
}
