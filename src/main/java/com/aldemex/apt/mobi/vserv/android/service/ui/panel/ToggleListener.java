package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.util.ImageResources;

/**
 * Switches the description between collapsed and expanded, and swaps the more-button icon to
 * match.
 */
class ToggleListener implements View.OnClickListener{
	final PreviewPanelView panel;

	ToggleListener(PreviewPanelView panel) {
		this.panel = panel;
	}


	public void onClick(View view){
		try
		{
			// When enabled is true, the description is currently collapsed to five lines.
			if (panel.enabled)
			{				
				panel.descriptionView.setMaxLines(Integer.MAX_VALUE);
				panel.moreButton.setImageDrawable(ImageResources.getDrawable(panel.context, 13));
				panel.enabled = false;	
			}
			else
			{							
				panel.descriptionView.setMaxLines(5);
				panel.moreButton.setImageDrawable(ImageResources.getDrawable(panel.context, 1));				
				panel.enabled = true;										
			}
		}
		catch (Exception ex)
		{

		}
	}

}
