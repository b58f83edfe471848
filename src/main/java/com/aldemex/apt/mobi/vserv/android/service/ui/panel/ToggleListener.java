/*
 * Switches the panel's description between unlimited lines and five lines and swaps the more
 * button's icon to match. Any exception is swallowed, so a failed icon load leaves the line limit
 * changed but the collapsed flag unflipped.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.util.ImageResources;

class ToggleListener implements View.OnClickListener{
	final PreviewPanelView panel;

	ToggleListener(PreviewPanelView panel) {
		this.panel = panel;
	}


	public void onClick(View view){
		try
		{
			if (panel.descriptionCollapsed)
			{				
				panel.descriptionView.setMaxLines(Integer.MAX_VALUE);
				panel.moreButton.setImageDrawable(ImageResources.getDrawable(panel.context, 13));
				panel.descriptionCollapsed = false;	
			}
			else
			{							
				panel.descriptionView.setMaxLines(5);
				panel.moreButton.setImageDrawable(ImageResources.getDrawable(panel.context, 1));				
				panel.descriptionCollapsed = true;										
			}
		}
		catch (Exception ex)
		{

		}
	}

}
