/*
 * Turns download progress messages into the main button's label for the screen's offer. A missing
 * slot id reads as -1, and messages for other slots are ignored. An error takes precedence over
 * success; with neither, progress 37 shows LABEL_DOWNLOADING, four spaces, 37 and " %". Success
 * also sets the downloaded flag, so the next click installs.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;

class ProgressHandler extends Handler {
	final OfferScreen screen;
	
	ProgressHandler(OfferScreen offerScreen) {
		screen = offerScreen;
	}
	
	public void handleMessage(Message message) {
		Bundle bundle = message.getData();
        int slotId = bundle.getInt(Constants.KEY_SLOT_ID, -1);
        boolean error = bundle.getBoolean(Constants.KEY_ERROR, false);
        boolean success = bundle.getBoolean(Constants.KEY_SUCCESS, false);
        int progress = bundle.getInt(Constants.KEY_PROGRESS, 0);        
        // This unbraced if governs the whole following if-else chain.
        if(screen.offer.slotId == slotId)
        if(error) {                   
               screen.layout.setButtonLabel(Constants.LABEL_DOWNLOAD_FAILED);
        } else if (success) {
               screen.offer.downloaded = true;
               screen.layout.setButtonLabel(Constants.LABEL_DOWNLOADED);
        } else {
               screen.layout.setButtonLabel(Constants.LABEL_DOWNLOADING + "    " + progress + " %");
        }
	}
}
