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
	public void onClick(View viewer) {
		
		switch ((Integer) viewer.getTag()) {
        case 1:
                if(screen.offer.enabled) {
                       DisplayUtil.launchApp(screen.activity, screen.offer.title);
                } else if(screen.offer.loaded) {
                       File directory = DisplayUtil.getOfferFile(screen.activity,DisplayUtil.getDownloadFileName(screen.offer), screen.offer.slotId);
                       
                       DisplayUtil.installApp(screen.activity, directory.getAbsolutePath(), screen.offer.title);

                } else {
                        DisplayUtil.startDownload(screen.activity, screen.offer);
                        screen.layout.setButtonLabel(Constants.LABEL_DOWNLOADING + Constants.DOWNLOADING_SUFFIX);
                        if(screen.offer.errorCode == 1) {
                               screen.offer.responseCode = 2;
                               DisplayUtil.saveOffer(screen.activity, screen.offer);
                               new ServiceStarter().start2(screen.activity);

                        } else {
                        	Downloader.getInstance().reportEvent(screen.activity, screen.offer.slotId, 1);
                        }
                }
                break;
        case 2:
        		Toast.makeText(screen.activity, Constants.TOAST_PREFIX + screen.offer.format + Constants.TOAST_SUFFIX, Toast.LENGTH_SHORT).show();
        		break;
        case 3:
        		final String message = Constants.SHARE_TEXT_PREFIX + screen.offer.format + Constants.SHARE_TEXT_SEPARATOR + screen.offer.campaignName;
        								screen.activity.startActivity(screen.createShareIntent(message));
        		break;
		case 4:
			screen.showConfirm();
			break;
		}
		
	}
}
