/*
 * Lays out a full-screen white panel. The panel has a header row with a title and refresh button,
 * a divider, a four-column grid of AppAdapter cells and a loading spinner. Everything but the
 * spinner starts hidden, and showLoading and showContent switch between the two states. setApps
 * installs a new adapter, which is also stored in the static currentAdapter. The panel's
 * PanelHandler reads currentAdapter to re-set the grid adapter and to record failed icons. A click
 * on a grid item passes its position and the same list to DownloadLauncher.handleItemClick.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.download.task.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.DimenUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.ViewRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPanel extends LinearLayout implements AdapterView.OnItemClickListener{
	
	/**
	 * Static, so PanelHandler reaches the latest adapter through it. Each setApps call replaces
	 * it, and a newer panel replaces an older panel's adapter.
	 */
	public static AppAdapter currentAdapter;
	public static boolean initialized = false;
	public static boolean paused = false;
	public static Map extras = new HashMap();
	AppGrid appGrid;
    private TextView titleView;
    private List apps;
	private ImageView divider;
	private Activity activity;
	private ProgressBar loadingBar;
	private ImageButton refreshButton = null;
	/**
	 * One handler per panel, passed to each AppAdapter for icon loads. A what of 1 re-sets
	 * currentAdapter on this panel's grid.
	 */
	private Handler handler = new PanelHandler(this);
    

	public AppPanel(Activity activity) {
		
		super(activity);
	
		// If any step throws, the exception is printed and construction stops there. Fields
		// assigned after that step stay null.
		try {
		
			this.activity = activity;
			this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			// Each new panel resets the shared refreshing flag to false.
			ViewRegistry.refreshing = false;
			
			this.setOrientation(VERTICAL);
		
			setBackgroundColor(Color.WHITE);

			LinearLayout headFrame = new LinearLayout(activity);
			headFrame.setOrientation(HORIZONTAL);
			headFrame.setBackgroundColor(Color.WHITE);
			
			LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        
			RelativeLayout buttonFrame = new RelativeLayout(activity);
				
			// The button box is 45dp square and pinned to the right. Its top margin of 7 is raw
			// pixels, not converted from dp.
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(DimenUtils.toPx(activity,45),DimenUtils.toPx(activity,45));
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.topMargin = 7;
				
			titleView = new TextView(activity);
		    titleView.setTextSize(20);
		    titleView.setTextColor(Color.GREEN);
		    // The title, button, divider and grid all start GONE, so the first visible state is
		    // the spinner alone, until showContent.
		    titleView.setVisibility(GONE);
		    titleView.setText(Constants.HEADER_TITLE);
		    
			refreshButton = new ImageButton(activity);
			refreshButton.setColorFilter(Color.GREEN,PorterDuff.Mode.MULTIPLY);
			refreshButton.setVisibility(GONE);
			refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
			refreshButton.setOnClickListener(new RefreshClickListener(this,activity));

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelParams.leftMargin=DimenUtils.toPx(activity, 15);
			labelParams.topMargin=DimenUtils.toPx(activity, 20);
			
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(DimenUtils.toPx(activity,45),DimenUtils.toPx(activity,45));
			btnParams.leftMargin=(int)(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2.3);
			btnParams.topMargin=DimenUtils.toPx(activity, 7);
			
			buttonFrame.addView(refreshButton,rParams);
			headFrame.addView(titleView,labelParams);
			
			addView(headFrame,headParams);
			// buttonFrame takes the rest of the header row after titleView. Its rule puts the refresh
			// button at the right edge.
			headFrame.addView(buttonFrame,new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			//end header
			
			divider = new ImageView(activity);
			LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DimenUtils.toPx(activity, 1));
			divider.setPadding(DimenUtils.toPx(activity, 20),0,DimenUtils.toPx(activity, 20),0);
			divider.setBackgroundColor(Color.GREEN);
			divider.setVisibility(GONE);
			addView(divider,dParams);
			
			// Creating grid container
			appGrid = new AppGrid(activity);
			appGrid.setHorizontalSpacing(DimenUtils.toPx(activity, 10));
			appGrid.setVerticalSpacing(DimenUtils.toPx(activity,18));
			appGrid.setNumColumns(4);
			appGrid.setVisibility(GONE);
			appGrid.setPadding(DimenUtils.toPx(activity, 25), DimenUtils.toPx(activity, 20), DimenUtils.toPx(activity, 20), DimenUtils.toPx(activity, 20));
			appGrid.setOnItemClickListener(this);
			
		    // While the grid is GONE it takes no space, so the spinner added next sits just below
		    // the header and divider.
		    addView(appGrid,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		    
		    loadingBar = new ProgressBar(activity);
		    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    
		    int width = display.getWidth();
		    int height = display.getHeight();   
		    
			// The margins use raw display pixels. With a 480x800 display the spinner gets
			// leftMargin 195 (240 - 45) and topMargin 280 (400 - 120), which puts it near the
			// center.
			lparams.leftMargin=width/2-45;
			lparams.topMargin=height/2-120;
		    
		    addView(loadingBar,lparams);
	    
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * showContent and showLoading set the same five views to opposite states. hideLoading hides
	 * only the spinner.
	 */
	public void showContent() {
		refreshButton.setVisibility(VISIBLE);
    	titleView.setVisibility(VISIBLE);
    	divider.setVisibility(VISIBLE);
    	appGrid.setVisibility(VISIBLE);
    	loadingBar.setVisibility(GONE);
	}
	
	/**
	 * A new adapter starts with empty failedIcons, while the static pendingIcons carries over.
	 * apps is kept so clicks index the same list the adapter shows.
	 */
	public void setApps(List apps) {
        currentAdapter = new AppAdapter(activity, apps, handler);
        // Setting the adapter makes the grid call getView for visible positions, which can start
        // icon downloads.
        appGrid.setAdapter(currentAdapter);
        appGrid.setFocusable(false);
        this.apps = apps;
	}
	
	public void showLoading() {
		refreshButton.setVisibility(GONE);
    	titleView.setVisibility(GONE);
    	divider.setVisibility(GONE);
    	appGrid.setVisibility(GONE);
    	loadingBar.setVisibility(VISIBLE);
	}
	
	public void hideLoading() {
    	loadingBar.setVisibility(GONE);
	}
	
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
    	// position indexes apps, the list the adapter shows. A new DownloadLauncher is made for
    	// each click.
    	new DownloadLauncher().handleItemClick(position, activity, apps);
    }

}
