/*
 * Turns Gallery into an image carousel with a row of indicators drawn over it. Items are Bitmaps
 * kept in the GalleryAdapter made in the constructor; setItems and setBitmapAt change that list.
 * Each fling becomes a single left or right key press, so the gallery moves one item at a time.
 * Indicators appear only after setBitmaps has supplied both indicator bitmaps.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

public class CoverGallery extends Gallery {
    private Bitmap itemBitmap;
    private Bitmap selectedBitmap;
    /**
     * GalleryAdapter uses this value as both the width and the height of every item view; the
     * default is WRAP_CONTENT.
     */
    int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    public CoverGallery(Context context, int itemSize) {
        super(context, null);
        this.itemSize = itemSize;
        setAdapter(new GalleryAdapter(this));
    }

    public CoverGallery(Context context) {
        super(context, null);
        setAdapter(new GalleryAdapter(this));
    }

    // --- private methods ---

    private int getBitmapHeight() {
        return itemBitmap.getHeight();
    }

    private void drawIndicators(Canvas canvas) {
        int count = getAdapter().getCount();
        if (count > 0 && itemBitmap != null && selectedBitmap != null) {
            int itemWidth = itemBitmap.getWidth();
            int bitmapHeight = getBitmapHeight();
            int selectedItemPosition = getSelectedItemPosition();
            int offset = 10;
            // Centers the indicator row: a 480 px view with 5 items 20 px wide and 10 px gaps
            // starts at x = (480 - 100 - 40) / 2 = 170. The row sits 10 px above the bottom edge.
            int x = (getWidth() - itemWidth * count - offset * (count - 1)) / 2;
            int y = getHeight() - bitmapHeight - 10;
            for (int i = 0; i < count; i++) {
                if (i != selectedItemPosition)
                    canvas.drawBitmap(itemBitmap, x, y, null);
                else
                    canvas.drawBitmap(selectedBitmap, x, y, null);
                x = x + itemWidth + offset;
            }
        }
    }

    private boolean isFlingLeft(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    }

    // --- overriden methods ---

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the indicators lie on top of the items.
        drawIndicators(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling where the finger moved right maps to DPAD_LEFT, the previous item; the
        // velocities are not used.
        int keyCode = isFlingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        return true;
    }

    // --- public methods ---

    public void setBitmapAt(Bitmap bitmap, int position) {
        try {
            GalleryAdapter adapter = ((GalleryAdapter) getAdapter());
            // Replaces the bitmap at an existing position; an out-of-range position throws inside
            // the try and is only printed.
            adapter.getItems().set(position, bitmap);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBitmaps(Bitmap itemBitmap, Bitmap selectedBitmap) {
        if (itemBitmap != null && selectedBitmap != null) {
            this.itemBitmap = itemBitmap;
            this.selectedBitmap = selectedBitmap;
            this.itemBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            this.selectedBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
        }
    }

    public void setItems(List items) {
        ((GalleryAdapter) getAdapter()).setItems(items);
    }
}
