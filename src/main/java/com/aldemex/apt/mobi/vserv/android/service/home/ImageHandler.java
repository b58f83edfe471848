/*
 * Loads downloaded offer images into the screen, running on the thread that created the handler.
 * Each message carries an image index and a file path. Index -1 means the icon, 0 or more is a
 * preview slot, and anything below -1 is ignored. This numbering matches the task tags set in
 * OfferScreen.prepareRequests.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.ui.panel.ImageLoader;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

class ImageHandler extends Handler {
	final OfferScreen screen;

	ImageHandler(OfferScreen offerScreen) {
		screen = offerScreen;
	}
	
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
		int imageIndex = bundle.getInt(Constants.KEY_IMAGE_INDEX);
		String filepath = bundle.getString(Constants.KEY_FILE_PATH);

		if(imageIndex == -1) {	
			screen.layout.setIcon( ImageLoader.loadImage(screen.activity, filepath));
		} else if(imageIndex > -1) {
				  screen.layout.addPreviewImage(ImageLoader.loadImage(screen.activity, filepath), imageIndex);
		} 


		
			
	}
}
