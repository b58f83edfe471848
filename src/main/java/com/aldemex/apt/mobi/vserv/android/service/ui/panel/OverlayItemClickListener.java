/*
 * Hides the full-screen overlay gallery when one of its items is clicked and moves the panel's
 * thumbnailGallery to that position; clicks while the overlay is not visible change nothing.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.View;
import android.widget.AdapterView;

class OverlayItemClickListener implements AdapterView.OnItemClickListener {

	final PreviewPanelView panel;

	OverlayItemClickListener( PreviewPanelView panel )
	{
		this.panel = panel;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (panel.overlayGallery.getVisibility() == View.VISIBLE) {
			panel.overlayGallery.setVisibility(View.GONE);
			panel.thumbnailGallery.setSelection(position);
		}

	}
}
