/*
 * On a refresh click, opens the store URL and shows the kiosk view when network info exists.
 * Otherwise it shows a network error.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.app.Activity;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.download2.KioskHelper;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;

class RefreshClickListener implements View.OnClickListener {

    final AppPanel panel;
    final Activity activity;
    
	RefreshClickListener(AppPanel panel, Activity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
    	
    	// A null network info means offline. The stored panel is never read here.
    	if(AppUtils.getNetworkInfo(activity)!=null) {
	    	AppUtils.openUrl(activity, Constants.STORE_URL);
	    	KioskHelper.showKioskView(activity);	
    	}  else {
    		AppUtils.showNetworkError(activity);
    	}
    }

}
