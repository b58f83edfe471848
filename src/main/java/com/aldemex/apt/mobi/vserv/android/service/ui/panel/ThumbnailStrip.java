/*
 * Lays out a row of equally weighted image buttons, one per thumbnail bitmap, each tagged with its
 * index so that a tap reports that index to a SelectionListener. After layout, a posted
 * ThumbnailSizeTask sets the button height from the first bitmap's aspect ratio.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aldemex.apt.mobi.vserv.android.service.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.util.ImageResources;

import java.util.List;

public class ThumbnailStrip extends LinearLayout {
  /**
   * Shared by all strips; it is 0 until a ThumbnailSizeTask computes it, and is kept after that.
   */
  public static int thumbnailHeight;
  /**
   * The most recently added button, which posted size tasks read when they run.
   */
  ImageButton button;
  SelectionListener listener = null;
  private Context context;

  public ThumbnailStrip(Context context)
  {
    super(context);
    this.context = context;
    setBackgroundColor(-1250068);
    LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    setLayoutParams(params);
  }

  /**
   * A null image is ignored. index must be the index of an existing child.
   */
  public void setChildBackground(Bitmap image, int index)
  {
    if (image == null)
      return;
    ImageButton thumbnail = (ImageButton)getChildAt(index);
    thumbnail.setBackgroundDrawable(ImageResources.toDrawable(context, image));
  }

  public void setSelectionListener(SelectionListener listener)
  {
    this.listener = listener;
  }

  /**
   * Appends one button per entry, so calling this again adds more buttons whose tags restart at 0;
   * a null entry gets no background.
   */
  public void addThumbnails(List thumbnails)
  {
    for (int i = 0; i < thumbnails.size(); i++)
    {
      button = new ImageButton(context);

      if (thumbnails.get(i) != null)
        button.setBackgroundDrawable(ImageResources.toDrawable(context, (Bitmap)thumbnails.get(i)));

      button.setTag(Integer.valueOf(i));

      // The starting height is the bitmap's own height, or wrap content without one.
      // ThumbnailSizeTask replaces it after layout.
      LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, thumbnails.get(i) != null ? ((Bitmap)thumbnails.get(i)).getHeight() : LayoutParams.WRAP_CONTENT);

      // Equal weight makes the buttons share the strip's length evenly.
      params.weight = 1.0F;
      int margin = DisplayUtil.dpToPx(context, 3);
      params.bottomMargin = margin;
      params.topMargin = margin;
      params.leftMargin = margin;
      params.rightMargin = margin;
      addView(button, params);

      button.setOnClickListener(new ThumbnailClickListener(this));

      if (thumbnails.size() > 0)
        button.post(new ThumbnailSizeTask(this, thumbnails, params));
    }
  }

	
}
