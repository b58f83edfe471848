/*
 * Shows one ad offer at a time in one of three forms: a full-screen window (position 0), a
 * draggable floating window sized to the overlay image (position 1), or a timed dialog (position
 * 2). The showing flag blocks a second show until removeView or the dialog dismiss listener clears
 * it. Each show records an impression, then starts an AutoDismissTimer that later calls removeView
 * with the same position. Touches on the window come back through onTouch, which drags it and
 * turns a short touch into onOverlayClicked. That call records a click, performs the offer's
 * action and removes the view.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.adsync.ServiceStarter;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.AdContentView;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.AdOverlayView;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.ImageLoader;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.TimedDialog;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.TouchListener;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

public class DraggableOverlay implements TouchListener {

	/**
	 * Created lazily with no synchronization. The constructor is public, so other instances can
	 * still be made.
	 */
	private static DraggableOverlay instance = null;
	private TimedDialog dialog;
	/**
	 * Timer of the current showing. Every close path cancels it.
	 */
	CountDownTimer timer;
	public static DraggableOverlay getInstance(Context context) {
		if(instance == null) {
			instance = new DraggableOverlay(context);
		}
		return instance;
	}
	boolean showing = false;
	public DraggableOverlay(Context context) {
		// Keeps the application context, so this long-lived object holds no activity.
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new LayoutParams();
		// TYPE_PHONE draws the window above other apps. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets
		// keys and outside touches reach what lies underneath.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE  | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, which the
		// centring and drag maths assume.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/**
	 * Positions 0 and 1 detach the matching AdOverlayView; any exception from that is swallowed,
	 * for example when the view is already gone. Position 2 dismisses the dialog. Every branch
	 * clears showing, cancels the timer and notifies OverlayManager, but only when its removal
	 * step succeeds.
	 */
	public void removeView(int position) {
		switch (position) {
		case 0:
			try {
				windowManager.removeView(AdOverlayView.getInstance(context, offer, 0));
				showing = false;
				if(timer != null) timer.cancel();
				OverlayManager.getInstance(context).onOverlayClosed();
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				windowManager.removeView(AdOverlayView.getInstance(context, offer, 1));
				showing = false;
				if(timer != null) timer.cancel();
				OverlayManager.getInstance(context).onOverlayClosed();
			} catch (Exception e) {

			}
			break;
		case 2:
			if(dialog != null) {
				dialog.dismiss();
				showing = false;
				if(timer != null) timer.cancel();
				OverlayManager.getInstance(context).onOverlayClosed();
			}
			break;

		}

	}

	/**
	 * Ignored while anything is showing. The dialog is built with the caller's context, not the
	 * stored application context.
	 */
	public void showDialog(Context context, AdConfig offer) {
		if(!showing) {
			this.offer = offer;
			AdContentView adContentView = new AdContentView(context, this.offer);
			adContentView.setOnClickListener(new DismissClickListener(this));
			dialog = new TimedDialog(context, true, null, offer);
			dialog.setContentView(adContentView);
			// Colour 0 is fully transparent, so only the content view is drawn.
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			dialog.setDismissListener(new DialogDismissListener(this));
			dialog.show();
			trackShown();
			showing = true;
			// Position 2 makes the timer's expiry dismiss the dialog.
			startTimer(offer, 2);

		}
	}



	public void showFullScreen(AdConfig offer) {
		if(!showing) {
			this.offer = offer;
			// Full screen resets x and y to 0 and uses MATCH_PARENT. This overwrites whatever a
			// drag or centring left in the shared layout params.
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

			AdOverlayView.getInstance(context, this.offer, 0).switchContent(0);
			AdOverlayView.getInstance(context, this.offer, 0).startTimer();
			AdOverlayView.getInstance(context, this.offer, 0).setTouchListener(this);
			windowManager.addView(AdOverlayView.getInstance(context, this.offer, 0), layoutParams);

			showing = true;
			trackShown();
			startTimer(offer, 0);
		}
	}


	Context context;
	private WindowManager windowManager;
	private LayoutParams layoutParams;



	public void showOverlay(AdConfig adConfig) {
		if(!showing) {
			offer = adConfig;
			// With no fixed position (-1), the window is centred: x = screenWidth/2 -
			// imageWidth/2. For example, a 1080 px screen and a 400 px image give 540 - 200 = 340.
			if(fixedX != -1) {
				layoutParams.x = fixedX;
			} else {
				// If the image fails to load, the width is 0, so the window's left edge sits at
				// the screen's centre.
				int width = getImageWidth(offer) / 2;
				int center = DisplayUtil.getScreenWidth(context) / 2;
				layoutParams.x = center - width;
			}

			if(fixedY != -1) {
				layoutParams.y = fixedY;
			} else {
				int height = getImageHeight(offer) / 2;
				int center = DisplayUtil.getScreenHeight(context) / 2;
				layoutParams.y = center - height;
			}

			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;

			AdOverlayView.getInstance(context, offer, 1).switchContent(1);

			AdOverlayView.getInstance(context, offer, 1).startTimer();

			AdOverlayView.getInstance(context, offer, 1).setTouchListener(this);

			windowManager.addView(AdOverlayView.getInstance(context, offer, 1), layoutParams);
			showing = true;
			trackShown();

			startTimer(adConfig, 1);
		}
	}

	/**
	 * Decodes the offer's overlay image from its slot folder only to read its size, returning 0
	 * when it cannot be loaded. The width and height helpers each decode the file separately.
	 */
	private int getImageWidth(AdConfig offer) {
		Bitmap bitmap = ImageLoader.loadBitmap(context, DisplayUtil.getOfferFile(context, Constants.OVERLAY_IMAGE_NAME, offer.slotId).getAbsolutePath());
		if(bitmap != null) {
			return bitmap.getWidth();
		}
		return 0;
	}
	private int getImageHeight(AdConfig offer) {
		Bitmap bitmap = ImageLoader.loadBitmap(context, DisplayUtil.getOfferFile(context, Constants.OVERLAY_IMAGE_NAME, offer.slotId).getAbsolutePath());
		if(bitmap != null) {
			return bitmap.getHeight();
		}
		return 0;
	}

	private void startTimer(AdConfig offer, int position) {
		// A timeout of 0 is treated as unset and written back as 120. For example, 120 gives
		// 120000 ms counted down in 1000 ms ticks.
		if(offer.timeoutSeconds == 0) offer.timeoutSeconds = 120; //default timeout of 120 seconds
		timer = new AutoDismissTimer(this, offer.timeoutSeconds * 1000, 1000, position);

		timer.start();
	}
	private AdConfig offer = null;

	/**
	 * The offset from the top bound of this view
	 */
	private int touchOffset = -1;


	@Override
	public boolean onTouch(MotionEvent event, int position) {
		// The offset is measured on the first event, so raw screen Y values can be turned into the
		// window's layout y.
		if(touchOffset == -1) {
			touchOffset = (int)(event.getRawY() -  (layoutParams.y + event.getY()));
		}

		rawX = event.getRawX();
		rawY = event.getRawY();

		// Shift y by the touch offset
		rawY = rawY -  touchOffset;

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTap = true;
			// Each new press re-measures the offset, since the window may have moved since the
			// last gesture.
			touchOffset = -1;
			if(touchOffset == -1) {
				touchOffset = (int)(event.getRawY() -  (layoutParams.y + event.getY()));
			}
			// Set starting points
			downX = event.getX();
			downY = event.getY();

			startRawX = rawX;
			startRawY = rawY;

			screenWidth = windowManager.getDefaultDisplay().getWidth();
			break;
		case MotionEvent.ACTION_UP:
			// The position is updated before the tap test, so even a tap moves the window to match
			// the finger.
			updateWindowPosition();
			float upDx = Math.abs(rawX - startRawX);
			float upDy = Math.abs(rawY - startRawY);

			if(isTap) {
				// It counts as a tap only if the gesture never moved past 40 dp horizontally or 13
				// dp vertically and ended within those bounds. Anything else is just a drag.
				if(upDx < DisplayUtil.dpToPx(context, 40) && upDy < DisplayUtil.dpToPx(context, 13)) {
					onOverlayClicked(position);
				}
			}

			downX = downY = 0;
			break;
		case MotionEvent.ACTION_MOVE:

			updateWindowPosition();

			float dx = Math.abs(rawX - startRawX);
			float dy = Math.abs(rawY - startRawY);

			// Once movement exceeds either threshold, the gesture cannot become a tap again, even
			// if the finger returns to its start.
			if(dx > DisplayUtil.dpToPx(context, 40) || dy > DisplayUtil.dpToPx(context, 13)) {
				isTap = false;
			}

			break;
		}

		// Always consumes the event.
		return true; // Consume touch
	}
	/**
	 * Saves event 1 and syncs, then acts. actionType 2 opens the offer url, downloadOnTap 1 starts
	 * the download, and anything else opens the detail activity. Every branch then removes the
	 * view at position.
	 */
	void onOverlayClicked(int position) {
		offer.event = 1;
		DisplayUtil.saveOffer(context, offer);
		new ServiceStarter().startSync(context);		
		if(offer.actionType == 2) {
			NetworkUtils.startViewIntent(context, offer.url);
			removeView(position);
		} else if (offer.downloadOnTap == 1) {
			DisplayUtil.startDownload(context, offer);
			removeView(position);
		} else {
			openDetail();
			removeView(position);
		}
	}
	private void openDetail() {
		Intent intent = new Intent();
		intent.setClass(context, DetailActivity.class);
		// The offer travels as its delimited string form. NEW_TASK is required because the context
		// is the application context, not an activity.
		intent.putExtra(Constants.EXTRA_OFFER, offer.toDelimitedString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);		
	}
	/**
	 * Event 0 marks an impression, reported through the same save-and-sync path used for clicks.
	 */
	private void trackShown() {
		offer.event = 0;
		DisplayUtil.saveOffer(context, offer);		
		new ServiceStarter().startSync(context);
	}

	private float downX, downY;	
	private float startRawX, startRawY;
	/**
	 * x = rawX - downX. For example, a finger at raw 500 that pressed 120 px into the view puts
	 * the left edge at 380. Only the slot-1 view is updated, and update exceptions, such as when
	 * it is not attached, are ignored.
	 */
	private void updateWindowPosition() {
		layoutParams.x = (int)(rawX - downX);
		layoutParams.y = (int)(rawY - downY);

		try {
			windowManager.updateViewLayout(AdOverlayView.getInstance(context, offer, 1), layoutParams);
		} catch (Exception e) {

		}
	}

	public boolean isShowing() {
		return showing;
	}


	private int screenWidth;
	private float rawX, rawY;
	private boolean isTap = false;
	private int fixedX = -1, fixedY = -1;



}
