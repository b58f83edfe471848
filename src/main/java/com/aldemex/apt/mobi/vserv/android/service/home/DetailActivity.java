package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Activity;
import android.os.Bundle;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

/**
 * The offer detail screen, opened with the offer's delimited string in EXTRA_OFFER.
 */
public class DetailActivity extends Activity {
	private OfferScreen screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig offer = new AdConfig();
		offer.parseDelimited(getIntent().getStringExtra(Constants.EXTRA_OFFER));
		screen = new OfferScreen(this, offer);
		screen.show();
	}

	/**
	 * Back first closes the open preview gallery.
	 */
	@Override
	public void onBackPressed() {
		if (!screen.isLoaded()) {
			super.onBackPressed();
		}
	}
}
