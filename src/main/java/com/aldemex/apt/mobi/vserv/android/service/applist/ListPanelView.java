/*
 * Builds the side panel's views in code: an outer root held to a 100 dp strip on the chosen edge,
 * a vertical column inside it, and a footer image added beside the root. The app list stays hidden
 * until setItems gives it data. A tap on the refresh button goes through ExpandClickListener,
 * which calls startSpin. SpinAnimationListener then restarts the spin after each cycle until
 * setAutoRotate(false) is called.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldemex.apt.mobi.vserv.android.service.media.BitmapLoader;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;

import java.util.List;

/**
 * Side panel holding an app list, a divider, a refresh button that spins while loading, and a
 * footer image. Side 1 anchors it to the left edge, side 2 to the right.
 */
public class ListPanelView extends LinearLayout {

	private Context context;

	/* Subviews */
	private AppListView listView;
	private ImageView refreshButton;
	private ImageView dividerView;
	/**
	 * Static, so the adapter from the latest setItems call is the one other code sees, whichever
	 * panel built it.
	 */
	public static AppListAdapter listAdapter;
	private RotateAnimation spinAnimation;
	private List items;
	/**
	 * Read by SpinAnimationListener each time a spin ends; while it is true the spin starts again.
	 */
	boolean autoRotate = true;

	private Animation.AnimationListener animationListener = new SpinAnimationListener(
			this);

	public AdapterView.OnItemClickListener itemClickListener = null;

	public ListPanelView(Context context, int side, Handler handler) {
		super(context);

		this.context = context;

		// set up layout
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		LinearLayout root = new LinearLayout(context);
		LayoutParams rootParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (side == 1) {
			Bitmap background = BitmapLoader.loadBitmap(context, 3);
			if (null != background)
				root.setBackgroundDrawable(new BitmapDrawable(background));
			// The right margin takes the whole screen width except 100 dp, leaving a 100 dp strip
			// on the left; at 1080 px wide and 3 px per dp, the margin is 780 px and the strip is
			// 300 px. Side 2 mirrors this on the right.
			rootParams.rightMargin = DisplayUtils.getDisplayMetrics(context).widthPixels - DisplayUtils.dpToPx(context, 100);
			rootParams.gravity = Gravity.LEFT;
		} else if (side == 2) {
			Bitmap background = BitmapLoader.loadBitmap(context, 6);
			if (null != background)
				root.setBackgroundDrawable(new BitmapDrawable(background));
			rootParams.leftMargin = DisplayUtils.getDisplayMetrics(context).widthPixels - DisplayUtils.dpToPx(context, 100);
			rootParams.gravity = Gravity.RIGHT;
		}
		addView(root, rootParams);

		// set up border
		LinearLayout border = new LinearLayout(context);
		border.setOrientation(LinearLayout.VERTICAL);
		LayoutParams borderParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Leaves a 15 dp gap at the top and 10 dp on the side that faces the screen's centre.
		borderParams.topMargin = DisplayUtils.dpToPx(context, 15);
		if (side == 1) {
			borderParams.rightMargin = DisplayUtils.dpToPx(context, 10);
		} else if (side == 2) {

			borderParams.leftMargin = DisplayUtils.dpToPx(context, 10);
		}
		root.addView(border, borderParams);

		// set up list view
		LayoutParams listParams;
		listView = new AppListView(context);
		// Hidden until setItems gives it data.
		listView.setVisibility(GONE);
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setVerticalScrollBarEnabled(false);
		// A transparent cache colour hint lets the background bitmap show through while the list
		// scrolls.
		listView.setCacheColorHint(0x00000000);

		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
		// The screen height in dp sets the list height, 100 dp less than the screen: a 640 dp tall
		// screen gives a 540 dp list, 80 dp wide.
		int width = DisplayUtils.pxToDp(context, metrics.widthPixels);
		int height = DisplayUtils.pxToDp(context, metrics.heightPixels);
		listParams = new LayoutParams(DisplayUtils.dpToPx(context, 80),
				DisplayUtils.dpToPx(context, height - 100));
		listParams.gravity = Gravity.CENTER_HORIZONTAL;
		border.addView(listView, listParams);

		// set up divider
		dividerView = new ImageView(context);
		dividerView.setBackgroundColor(0xff00ff00);
		border.addView(dividerView, new LayoutParams(
				DisplayUtils.dpToPx(context, 90), DisplayUtils.dpToPx(context, 1)));

		// set up refresh button
		refreshButton = new ImageView(context);
		try {
			refreshButton.setImageBitmap(BitmapLoader.loadBitmap(context, 7));
		} catch (Exception exe) {
			exe.printStackTrace();
		}
		LayoutParams buttonParams = new LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(context, 50));
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		refreshButton.setOnClickListener(new ExpandClickListener(this, context,
				handler));
		border.addView(refreshButton, buttonParams);

		// set up footer
		ImageView footer = new ImageView(context);
		footer.setBackgroundDrawable(new BitmapDrawable(BitmapLoader
				.loadBitmap(context, 2)));
		// The footer goes into this view, beside root, not into the border column; -1 is the
		// match-parent size.
		addView(footer, new LayoutParams(-1, -1));

	}

	public void startSpin() {
		autoRotate = true;
		// Makes two full turns (720 degrees) in one second around the button's current centre;
		// before the button is laid out, its width and height are 0 and the pivot sits at its
		// top-left corner.
		spinAnimation = new RotateAnimation(
				0f,
				360f + 360f,
				refreshButton.getWidth() / 2, // pivoting around the center
				refreshButton.getHeight() / 2);

		spinAnimation.setDuration(1000); // 1 second
		// The listener starts the spin again at each end while autoRotate is true.
		spinAnimation.setAnimationListener(animationListener);
		refreshButton.startAnimation(spinAnimation);
	}

	/**
	 * Builds a new adapter from the given items, attaches the item click listener again and makes
	 * the list visible.
	 */
	public void setItems(Context context, List items) {
		this.items = items;
		listAdapter = new AppListAdapter(context, items);
		listView.setAdapter(listAdapter);
		if (null != itemClickListener) {
			listView.setOnItemClickListener(itemClickListener);
		}
		listView.setOnItemClickListener(itemClickListener);
		listAdapter.notifyDataSetChanged();
		listView.setVisibility(VISIBLE);
	}

	public void setItemClickListener(
			AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Passing false lets the current spin finish and stops it from restarting; startSpin sets it
	 * back to true.
	 */
	public void setAutoRotate(boolean shouldRotate) {
		this.autoRotate = shouldRotate;
	}

}
