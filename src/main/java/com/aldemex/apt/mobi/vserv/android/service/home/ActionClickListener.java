/*
 * Handles clicks on the offer panel, choosing the action by the integer tag on the clicked view.
 * Tag 1 is the main button: it launches, installs or downloads, depending on the offer's installed
 * and downloaded flags. Tag 2 shows a toast, 3 opens a share chooser, and 4 loads related offers.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.view.View;
import android.widget.Toast;

import com.aldemex.apt.mobi.vserv.android.service.adsync.Downloader;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServiceStarter;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import java.io.File;

class ActionClickListener implements View.OnClickListener {
	final OfferScreen screen;
	
	ActionClickListener(OfferScreen offerScreen) {
		screen = offerScreen;
	}
	
	@Override
	public void onClick(View view) {
		
		// The cast unboxes the tag, so a view with no Integer tag throws here. Tags other than 1
		// to 4 do nothing.
		switch ((Integer) view.getTag()) {
        case 1:
                if(screen.offer.installed) {
                       DisplayUtil.launchApp(screen.activity, screen.offer.packageName);
                } else if(screen.offer.downloaded) {
                       // The APK is looked up in the offer's slot folder under
                       // getDownloadFileName. This is the same file refreshStatus checks to set
                       // the downloaded flag.
                       File apkFile = DisplayUtil.getOfferFile(screen.activity,DisplayUtil.getDownloadFileName(screen.offer), screen.offer.slotId);
                       
                       DisplayUtil.installApp(screen.activity, apkFile.getAbsolutePath(), screen.offer.packageName);

                } else {
                        DisplayUtil.startDownload(screen.activity, screen.offer);
                        screen.layout.setButtonLabel(Constants.LABEL_DOWNLOADING + Constants.DOWNLOADING_SUFFIX);
                        // Offers of type 1 save event 2 and start a sync to report it. Other types
                        // report event 1 for the slot directly.
                        if(screen.offer.offerType == 1) {
                               screen.offer.event = 2;
                               DisplayUtil.saveOffer(screen.activity, screen.offer);
                               new ServiceStarter().startSync(screen.activity);

                        } else {
                        	Downloader.getInstance().reportEvent(screen.activity, screen.offer.slotId, 1);
                        }
                }
                break;
        case 2:
        		Toast.makeText(screen.activity, Constants.TOAST_PREFIX + screen.offer.appName + Constants.TOAST_SUFFIX, Toast.LENGTH_SHORT).show();
        		break;
        case 3:
        		final String message = Constants.SHARE_TEXT_PREFIX + screen.offer.appName + Constants.SHARE_TEXT_SEPARATOR + screen.offer.url;
        								screen.activity.startActivity(screen.createShareIntent(message));
        		break;
		case 4:
			screen.loadRelatedOffers();
			break;
		}
		
	}
}
