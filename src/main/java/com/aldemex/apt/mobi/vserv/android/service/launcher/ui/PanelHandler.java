package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.os.Handler;
import android.os.Message;

class PanelHandler extends Handler {
	final AppPanel panel;
	PanelHandler(AppPanel panel) {
		 this.panel = panel;
	}
	@Override
	public void handleMessage(Message msg) {
		// what 1 sets the adapter again to rebuild the cells. A String obj is an icon url that did
		// not load, so getView starts no new load for it.
		if(msg.what ==1) {
			panel.appGrid.setAdapter(panel.currentAdapter);
		}
		if(msg!=null && msg.obj != null && msg.obj instanceof String) {
			panel.currentAdapter.failedIcons.put(msg.obj, 1);
		}
	}
}
