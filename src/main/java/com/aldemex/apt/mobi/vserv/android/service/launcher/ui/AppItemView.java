/*
 * Builds one grid cell for an ad. A FrameLayout stacks the icon, a hidden overlay and a hidden
 * horizontal progress bar, and below it sit a name label and a hidden percent label. AppAdapter
 * creates a new cell on each getView and then fills the package-private icon and nameView. The
 * progress bar, percent label and name label may also be stored in shared ViewRegistry maps keyed
 * by the ad's apkUrl.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;
import com.aldemex.apt.mobi.vserv.android.service.task.DimenUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.ViewRegistry;

public class AppItemView extends LinearLayout {
	
	ImageView icon;
    private ImageView overlayIcon;
	TextView  nameView;
	private TextView percentView;
	private ProgressBar progressBar;
	private FrameLayout iconFrame;
	final AppAdapter adapter;

	/**
	 * Everything is built in the constructor. position and viewGroup are read only to decide
	 * whether to register. Sizes use the adapter's context and the views use the context argument,
	 * which AppAdapter passes as the same object.
	 */
	public AppItemView(AppAdapter appAdapter, Context context, AdInfo adInfo, int position, ViewGroup viewGroup) {
		super(context);
		
        this.adapter = appAdapter;
		
        this.setOrientation(VERTICAL);
        
        // frame is the only child of this vertical layout. It holds the icon frame first and the
        // two labels after it.
        LinearLayout frame = new LinearLayout(adapter.context);
        
        frame.setOrientation(VERTICAL);
        
        addView(frame, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        iconFrame = new FrameLayout(context);
        
        FrameLayout.LayoutParams iframeParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        iframeParams.gravity = Gravity.CENTER;
        
        frame.addView(iconFrame, iframeParams);
        //Icon view
        icon = new ImageView(context);
        
        // 60dp is converted to pixels by DimenUtils.toPx. The overlay gets the same size, so when
        // shown it covers the icon, though its gravity centers it only horizontally.
        iframeParams = new FrameLayout.LayoutParams(DimenUtils.toPx(adapter.context, 60), DimenUtils.toPx(adapter.context, 60));
        iframeParams.gravity = Gravity.CENTER;
        iconFrame.addView(icon, iframeParams);
        
        overlayIcon = new ImageView(context);
        overlayIcon.setVisibility(View.VISIBLE);
        
        iframeParams = new FrameLayout.LayoutParams(DimenUtils.toPx(adapter.context, 60), DimenUtils.toPx(adapter.context, 60));
        // This call comes after the VISIBLE one, so the overlay ends GONE and takes no space.
        overlayIcon.setVisibility(View.GONE);
        iframeParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconFrame.addView(overlayIcon, iframeParams);
        
        // The horizontal style comes from the defStyleAttr argument. A max of 100 makes progress a
        // percentage, matching the percent label's "0%".
        progressBar = new ProgressBar(context,null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(GONE);
        
        iframeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // FrameLayout stacks its children, so the bar draws over the bottom center of the icon.
        iframeParams.gravity = (Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
        iconFrame.addView(progressBar, iframeParams);
         
        // Application name view
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(10);
        nameView.setSingleLine(true);
        // A marquee scrolls only while the view is single-line and selected, so setSelected(true)
        // is what makes long names scroll without focus.
        nameView.setSelected(true);
        nameView.setEllipsize(TruncateAt.MARQUEE);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        
        // The label is fixed at the icon's 60dp width, so a long name scrolls instead of widening
        // the cell.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.toPx(adapter.context, 60), LayoutParams.WRAP_CONTENT); 
        params.gravity = Gravity.CENTER_HORIZONTAL;
        
        frame.addView(nameView,params);
        
        percentView = new TextView(context);
        percentView.setTextSize(10);
        percentView.setSingleLine(true);
        percentView.setSelected(true);
        percentView.setEllipsize(TruncateAt.MARQUEE);
        percentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        
        params = new LinearLayout.LayoutParams(DimenUtils.toPx(adapter.context, 60), LayoutParams.WRAP_CONTENT); 
        // The label starts hidden with "0%". It stays hidden until other code changes its
        // visibility.
        percentView.setVisibility(GONE);
        percentView.setText("0%");
        params.gravity = Gravity.CENTER_HORIZONTAL;
        
        frame.addView(percentView,params);
        
        // Views are registered only when the parent holds exactly position children, so other
        // calls leave earlier entries in place. Entries are keyed by apkUrl, so equal apkUrls
        // overwrite each other.
        if(viewGroup.getChildCount() == position) {
        	// All three maps get the same key, so for one apkUrl they always hold views from the
        	// same cell.
        	ViewRegistry.percentViews.put(adInfo.apkUrl, percentView);
        	ViewRegistry.progressBars.put(adInfo.apkUrl, progressBar);
        	ViewRegistry.nameViews.put(adInfo.apkUrl, nameView);
        }
	}

}
