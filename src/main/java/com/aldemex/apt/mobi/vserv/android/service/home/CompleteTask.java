/*
 * Posted when the offer's ad is updated. It marks the offer installed and relabels the button on
 * the handler's thread.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

class CompleteTask implements Runnable {
	final OfferScreen screen;
	
	CompleteTask(OfferScreen offerScreen) {
		screen = offerScreen;
	}
	
	public void run() {
		screen.offer.installed = true;
		screen.layout.setButtonLabel(Constants.LABEL_INSTALLED);

	}
}
