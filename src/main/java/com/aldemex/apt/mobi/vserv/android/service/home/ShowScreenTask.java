/*
 * Posted with a 400 ms delay by the OfferScreen constructor; it starts loading related offers.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

class ShowScreenTask implements Runnable {
	final OfferScreen screen;
	
	ShowScreenTask(OfferScreen offerScreen) {
		screen = offerScreen;
	}
	
	public void run() {
		screen.loadRelatedOffers();
	}
}
