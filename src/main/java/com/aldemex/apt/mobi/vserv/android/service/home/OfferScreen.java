/*
 * Builds and drives the detail panel for one offer inside an activity. The constructor queues icon
 * and preview downloads, fills the panel, and schedules loading related offers after 400 ms. It
 * then registers the progress handler and network listener and sets the button from the installed,
 * downloaded or in-progress state. Download progress, image arrivals and ad updates return on
 * handlers bound to this screen. ActionClickListener, ProgressHandler, ImageHandler and
 * CompleteTask read and change its offer and layout fields directly.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfigLoader;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdItem;
import com.aldemex.apt.mobi.vserv.android.service.adsync.AdListener;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.PreviewPanelView;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadManager;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class OfferScreen implements AdListener, ItemListener{
	public PreviewPanelView layout;
	private int itemCount;
	/**
	 * Both handlers are created during field initialisation, so they bind to the looper of the
	 * thread that constructs the screen.
	 */
	private Handler progressHandler = new ProgressHandler(this);
	private Handler imageHandler = new ImageHandler(this);
	Activity activity;
	AdConfig offer;
	private View.OnClickListener actionListener = new ActionClickListener(this);
	public OfferScreen(Activity activity, AdConfig offer) {
		this.activity = activity;
		this.offer = offer;
		layout = new PreviewPanelView(activity);		
		// prepareRequests must run before bindViews, because it sets itemCount, which bindViews
		// uses for the placeholders.
		prepareRequests(offer);		
		bindViews();	
		// imageHandler is used here only for its delay.
		imageHandler.postDelayed(new ShowScreenTask(this), 400);
		// The progress handler is set through a static call, so the most recently constructed
		// screen receives all progress messages. ProgressHandler then filters them by slot id.
		OfferDownloadCallback.setProgressHandler(progressHandler);
		
		NetworkEventReceiver.addListener(this);
		
		refreshStatus();
		
	}
	Intent createShareIntent(String text) {         
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(Constants.SHARE_MIME_TYPE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Constants.SHARE_SUBJECT);        
        return Intent.createChooser(shareIntent, Constants.SHARE_CHOOSER_TITLE);
    }
	/**
	 * Tags identify each image when it arrives: -1 for the icon, and 0 to n-1 for previews.
	 * Preview files are named with the index prefixed to PREVIEW_FILE_NAME.
	 */
	private void prepareRequests(AdConfig offer) {
		
		OfferDownloadCallback downloadCallback = new OfferDownloadCallback(activity, offer, imageHandler);
		
		DownloadTask task = new DownloadTask(offer.iconUrl,
		  DisplayUtil.getOfferFile(activity, Constants.ICON_FILE_NAME, offer.slotId),0);
		task.setTag(-1);
		NetworkUtils.submitRequest(activity, task, downloadCallback);
		
		String[] previewUrls = DisplayUtil.split(offer.previewUrls, ";");
		// When split returns null, itemCount stays 0 and no previews are requested.
		if(previewUrls != null) itemCount = previewUrls.length;
		for(int i =0; i < itemCount; i++) {
			DownloadTask previewTask = new DownloadTask(previewUrls[i],
		    		DisplayUtil.getOfferFile(activity, i + Constants.PREVIEW_FILE_NAME, offer.slotId),0);
			previewTask.setTag(i);
			NetworkUtils.submitRequest(activity, previewTask, downloadCallback);
		}

		
	}
	
	
	/**
	 * Checks in priority order: an installed package wins, then a downloaded file, then a manager
	 * task with the same file name. Task matching stops at the first in status 2 (downloading) or
	 * 5 (failed); other statuses leave the label unchanged.
	 */
	private void refreshStatus() {
		if(DisplayUtil.isAppInstalled(activity, offer.packageName)) {
			offer.installed = true;
			layout.setButtonLabel(Constants.LABEL_INSTALLED);			
		} else if(DisplayUtil.getOfferFile(activity, DisplayUtil.getDownloadFileName(offer), offer.slotId).exists()) {
			offer.downloaded = true;
			layout.setButtonLabel(Constants.LABEL_DOWNLOADED);
		} else {
			DownloadManager downloadManager = DownloadManager.getInstance();
			// With no manager instance, the label is left unchanged.
			if(downloadManager == null) {
				
			} else {
				List<DownloadTask> list = downloadManager.getEntries();
				for(DownloadTask task: list) {  
						
					if(task.getFile() != null && task.getFile().getName().equals(DisplayUtil.getDownloadFileName(offer))) {
						if(task.getStatus() == 2) {
							offer.downloading = true;
							layout.setButtonLabel(Constants.LABEL_DOWNLOADING + Constants.DOWNLOADING_SUFFIX);
							break;
						} else if(task.getStatus() == 5) {
							layout.setButtonLabel(Constants.LABEL_DOWNLOAD_FAILED);
							break;
						}
					}
				}
			}
		}

	}
	final void loadRelatedOffers() {
		if(false || (false && false)) {
			
		} else {
			// Creates a loader for this offer, registers this screen for its results and shows the
			// progress indicator.
			AdConfigLoader loader = new AdConfigLoader(activity);
			loader.load(offer);
			loader.setListener(this);
			layout.showProgress();
		}
	}
	

	private void bindViews() {
		layout.setDescription(offer.description);
		layout.setTitle(offer.title);
		layout.setName(offer.appName);
		layout.setExtraText(offer.tagline);
		layout.setSourceName(offer.footer);
		layout.showPlaceholders(itemCount);
		layout.setDate(offer.date);
		layout.setAuthor(offer.author);
		layout.setSize(offer.sizeKb);
		layout.setPanelClickListener(actionListener);
	}
	/**
	 * The constructor only builds the panel; show puts it on screen.
	 */
	public void show() {
		activity.setContentView(layout);
		ViewHelper.attach(activity, layout);
	}
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		layout.setItemClickListener(listener);
	}
	public boolean hideOverlay() {
		return layout.hideOverlay();
	}


		@Override
		public void onAdUpdated(AdConfig updated) {
			// Only updates for this screen's slot count. The UI change is posted to run on the
			// handler's thread.
			if(updated.slotId == this.offer.slotId) {
				imageHandler.post(new CompleteTask(this));
						}
		} 
		@Override
		public void onAdsLoaded(AdItem[] items) {
			List relatedOffers = new ArrayList();
			for(AdItem item: items) {
				relatedOffers.add(DisplayUtil.toPreviewItem(item));
			}
			if(layout == null || relatedOffers == null || relatedOffers.size() == 0) {
				
			} else {
				layout.setResultList(relatedOffers);
				layout.showResults();
			}
		}

			
	

}
