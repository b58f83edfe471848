/*
 * Shows bitmaps in a Gallery and paints a centred row of dots along the bottom, one per item, with
 * the selected item's dot drawn from a different bitmap. A fling moves exactly one item by turning
 * it into a directional key press. Items come from a DotGalleryAdapter created in each
 * constructor, and setImages and setImage change its list.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class DotGallery extends Gallery
{
  private Bitmap selectedDot;
  private Bitmap normalDot;
  /**
   * Used for both the width and the height of each item.
   */
  int itemSize = LayoutParams.WRAP_CONTENT;

  public DotGallery(Context context)
  {
    super(context, null);
    setAdapter(new DotGalleryAdapter(this));
  }

  public DotGallery(Context context, int itemSize)
  {
    super(context, null);
    this.itemSize = itemSize;
    setAdapter(new DotGalleryAdapter(this));
  }

  /**
   * Requires normalDot to be set; drawDots checks this before calling.
   */
  private int getDotHeight()
  {
    return this.normalDot.getHeight();
  }

  private void drawDots(Canvas canvas)
  {
    int count = getAdapter().getCount();
    if ((count <= 0) || (this.normalDot == null) || (this.selectedDot == null))
    {
      return;
    }

    int dotWidth = this.normalDot.getWidth();
    int dotHeight = getDotHeight();

    int selected = getSelectedItemPosition();

    int gap = 10;

    // Centres the row. With width 300, dot width 10, 3 dots and gap 10, offset is (300 - 30 - 20)
    // / 2 = 125, so the dots start at 125, 145 and 165.
    int offset = (getWidth() - dotWidth * count - (count - 1) * gap) / 2;

    int y = getHeight() - dotHeight - gap;

    for (int i = 0; i < count; i++)
    {
      if (i != selected)
      {
        canvas.drawBitmap(this.normalDot, offset, y, null);
      }
      else
      {
        canvas.drawBitmap(this.selectedDot, offset, y, null);
      }
      offset += dotWidth + gap;
    }
  }

  /**
   * True when the finger moved right, which maps to showing the previous item.
   */
  private boolean isForward(MotionEvent e1, MotionEvent e2)
  {
    return e2.getX() > e1.getX();
  }

  /**
   * index must be within the current list; the bitmap is written into the adapter's list and the
   * gallery is refreshed.
   */
  public void setImage(Bitmap bitmap, int index)
  {
    DotGalleryAdapter adapter = (DotGalleryAdapter)getAdapter();
    List items = adapter.getItems();
    items.set(index, bitmap);
    adapter.notifyDataSetChanged();
  }

  /**
   * Both bitmaps must be non-null, since each gets its density set here.
   */
  public void setDots(Bitmap normalDot, Bitmap selectedDot)
  {
    this.normalDot = normalDot;
    this.selectedDot = selectedDot;

    this.normalDot.setDensity(DisplayMetrics.DENSITY_HIGH);
    this.selectedDot.setDensity(DisplayMetrics.DENSITY_HIGH);
  }

  public void setImages(List images)
  {
    ((DotGalleryAdapter)getAdapter()).setItems(images);
  }

  @Override
  public void draw(Canvas canvas)
  {
    // Dots are drawn after the items, so they appear on top.
    super.draw(canvas);
    drawDots(canvas);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    // Move one item per fling instead of scrolling freely
    int direction = isForward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;

    onKeyDown(direction, null);

    return true;
  }


}
