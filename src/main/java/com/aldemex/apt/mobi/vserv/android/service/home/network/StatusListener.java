/*
 * Callback given each status change of a NetworkTask, with its new value.
 */
package com.aldemex.apt.mobi.vserv.android.service.home.network;

public interface StatusListener
{
	public void onStatusChanged(NetworkTask task, int status);
}
