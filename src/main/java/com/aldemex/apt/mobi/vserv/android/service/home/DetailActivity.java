/*
 * Rebuilds the offer from its delimited string, shows it through OfferScreen, and opens each
 * tapped related offer in a new copy of this activity. Back is routed to the screen first.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
		// The offer travels as a single string, so the intent carries no Parcelable;
		// parseDelimited fills this empty AdConfig.
		offer.parseDelimited(getIntent().getStringExtra(Constants.EXTRA_OFFER));
		screen = new OfferScreen(this, offer);
		screen.show();
		// The grid's items are AdConfig objects, and each is re-encoded with toDelimitedString for
		// the next screen.
		screen.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// a related offer opens as a list offer, as an overlay's tap opens a pushed one
				startActivity(new Intent(DetailActivity.this, DetailActivity.class).putExtra(Constants.EXTRA_OFFER,
						((AdConfig) parent.getItemAtPosition(position)).toDelimitedString()));
			}
		});
	}

	/**
	 * Back first closes the open preview gallery.
	 */
	@Override
	public void onBackPressed() {
		// hideOverlay returns true when it closed something; only then is the activity kept open.
		if (!screen.hideOverlay()) {
			super.onBackPressed();
		}
	}
}
