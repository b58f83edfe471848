/*
 * When an item of the adapter view is clicked, shows the panel's overlay gallery and moves it to
 * the same position.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener{
	final PreviewPanelView panel;


	ItemSelectListener(PreviewPanelView panel) {
		this.panel = panel;
	}

	
	public void onItemClick(AdapterView parent, View view, int pos, long id) {					
		panel.overlayGallery.setVisibility(View.VISIBLE);
		panel.overlayGallery.setSelection(pos);
		
	}

}
