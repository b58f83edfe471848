/*
 * Draws the floating icon bitmap with a transparency that keeps pulsing; side 1 and side 2 pick
 * different bitmaps and a small horizontal shift.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.media.BitmapLoader;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;

public class FloatingIconView extends View {

    Bitmap icon;
    /**
     * Direction of the pulse: true while alpha is falling.
     */
    boolean fadingOut = true;
    public int offsetX = 0, offsetY = 0;
    private int side;
    private Context context;
    /**
     * Alpha changes by this much on each frame.
     */
    private int fadeStep = 5;
    private int alpha = 255;

    public FloatingIconView(Context context, int side) {
        super(context);
        this.context = context;
        this.side = side;

        if (side == 1) {
            try {
                icon = BitmapLoader.loadBitmap(context, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (side == 2) {
            try {
                icon = BitmapLoader.loadBitmap(context, 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the load throws, or side is neither 1 nor 2, icon may still be null here; onDraw
        // checks for that before drawing.
        icon = DisplayUtils.scaleBitmap(icon, context, 40, 80);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        // Reverses at the bounds: from 255, alpha goes 250, 245 down to 100, then 95, then climbs
        // 100 up to 255, so it cycles between 95 and 255.
        if (alpha > 250) {
            fadingOut = true;
        } else if (alpha < 100) {
            fadingOut = false;
        }

        if (fadingOut) {
            alpha -= fadeStep;
        } else {
            alpha += fadeStep;
        }

        paint.setAlpha(alpha);

        if (null != icon) {
            if (side == 1) {
                // Drawn 3 dp to the left for side 1 and 3 dp to the right for side 2; offsetY
                // moves it down.
                canvas.drawBitmap(icon, DisplayUtils.dpToPx(context, -3.0f), offsetY, paint);
            } else if (side == 2) {
                canvas.drawBitmap(icon, DisplayUtils.dpToPx(context, 3.0f), offsetY, paint);
            }
        }
        // Asks for another draw right away, which keeps the pulse running for as long as the view
        // is shown.
        postInvalidate();
    }

}
