/*
 * Builds an ad overlay: a frame holding the ad content view, with a close button pinned to the top
 * right corner. The close button starts hidden and appears only when startTimer's countdown ends,
 * and a tap on it removes the overlay by position. The AdConfig sits in a static field, so each
 * construction or getInstance call replaces the config that startTimer and switchContent read.
 * Touches are passed, with the overlay's position, to one static TouchListener shared by every
 * instance.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.home.DraggableOverlay;
import com.aldemex.apt.mobi.vserv.android.service.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.util.ImageResources;

public class AdOverlayView extends RelativeLayout
{
  public static AdOverlayView shared = null;

  private DraggableOverlay adManager;
  /**
   * Filled by the first getInstance call and returned unchanged afterwards.
   */
  public static AdOverlayView instance = null;
  private Context context;
  private FrameLayout contentFrame;
  private FrameLayout overlayFrame;
  private FrameLayout.LayoutParams closeParams;
  ImageView closeButton;
  private AdContentView adContent;
  private static AdConfig adConfig = null;
  private int position;

  public static TouchListener touchListener = null;

  public AdOverlayView(Context context, AdConfig adConfig, int pos)
  {
    super(context);

    this.context = context;

    int paddingDp = 1;
    int padding = DisplayUtil.dpToPx(this.context, paddingDp);
    paddingDp = 3;
    padding = DisplayUtil.dpToPx(this.context, paddingDp);

    // The padding ends up as 3 dp in pixels, but on medium density screens it is a fixed 23 pixels
    // instead.
    if (DisplayUtil.getDensityDpi(context) == DisplayMetrics.DENSITY_MEDIUM)
    {
      padding = 23;
    }

    AdOverlayView.adConfig = adConfig;
    this.position = pos;

    this.adManager = new DraggableOverlay(context);
    this.contentFrame = new FrameLayout(context);
    this.overlayFrame = new FrameLayout(context);

    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    this.overlayFrame.setLayoutParams(frameParams);

    this.closeButton = new ImageView(context);
    this.closeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    this.closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
    try
    {
      closeButton.setBackgroundDrawable(ImageResources.getDrawable(this.context, 16));
    }
    catch (Exception e)
    {
    }

    this.adContent = new AdContentView(context, adConfig);

    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    this.overlayFrame.addView(this.adContent, contentParams);
    // Top and right padding shift the content away from the top right corner, where the close
    // button sits.
    this.overlayFrame.setPadding(0, padding, padding, 0);

    addView(this.contentFrame);

    this.contentFrame.addView(this.overlayFrame);

    // Added after overlayFrame, so the button is drawn on top of the ad.
    this.contentFrame.addView(this.closeButton, this.closeParams);

    // AdShowTimer shows it again.
    this.closeButton.setVisibility(View.GONE);

    this.closeButton.setOnClickListener(new AdCloseListener(this, context, pos));

  }

  /**
   * Always stores the given config, even when the instance already exists; context and pos are
   * used only by the first call.
   */
  public static AdOverlayView getInstance(Context context, AdConfig adConfig, int pos)
  {
    AdOverlayView.adConfig = adConfig;
    if (instance == null)
    {
      instance = new AdOverlayView(context, adConfig, pos);
    }
    return instance;
  }

  public void startTimer()
  {
    this.closeButton.setVisibility(View.GONE);

    // For example, a delay of 5 seconds gives a 5000 ms countdown with
    // one-second ticks.
    new AdShowTimer(this, adConfig.closeDelaySeconds * 1000, 1000).start();
  }

  /**
   * Replaces the ad content with a new view built from the current static config. Index 1 adds it
   * with 23 dp right and 20 dp top margins; any other index leaves the frame without content.
   */
  public void switchContent(int index)
  {
    if (this.adContent != null)
    {
      this.overlayFrame.removeView(this.adContent);

      this.adContent = new AdContentView(this.context, adConfig);
      switch(index)
      {
        case 1:
          FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          param.rightMargin = DisplayUtil.dpToPx(this.context, 23);
          param.topMargin = DisplayUtil.dpToPx(this.context, 20);
          this.overlayFrame.addView(this.adContent, param);
          break;
      }

      // Moves the close button to the end of its frame's drawing order.
      this.closeButton.bringToFront();
    }
  }

  public void setTouchListener(TouchListener listener)
  {
    touchListener = listener;
  }

  /**
   * With no listener set, every touch is consumed.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    if (touchListener != null)
    {
      return touchListener.onTouch(event, this.position);
    }
    return true;
  }

}
