/*
 * Draws a CoverGallery into an offscreen bitmap under native graphics and reads single pixels. The
 * first item should fill the centre, and the indicator row should show the selected item with the
 * second bitmap given to setBitmaps. It also checks that setBitmapAt writes into the caller's list
 * and that an index past the end leaves the item count unchanged. A second test checks that
 * ExpandedGridView lays out all of its cells, not only those that fit the height limit.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverGalleryTest {

    /**
     * Makes a square bitmap of one colour, so any pixel read from it identifies which image was
     * drawn there.
     */
    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The width is exact, but the height is only an upper bound, so the view picks its own height.
     * Laying out with the measured height makes getHeight() return that value.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void drawsItemsAndIndicatorsAndReplacesAnItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverGallery gallery = new CoverGallery(activity, 100);
        List<Bitmap> items = new ArrayList<Bitmap>();
        items.add(solid(100, Color.RED));
        items.add(solid(100, Color.GREEN));
        gallery.setItems(items);
        gallery.setBitmaps(solid(12, Color.BLUE), solid(12, Color.YELLOW));
        layOut(gallery, 300, 200);

        Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(screen));
        // The centre pixel is red because the first item is the one shown and selected.
        assertEquals(Color.RED, screen.getPixel(150, 50));
        // indicator row 10 px above the bottom, 10 px apart: the selected first one, then the other
        int x = (300 - 2 * 12 - 10) / 2 + 2;
        // The row's bottom is 10 px above the view's bottom. So its top is height - 22, and +2
        // reads just inside the indicator.
        int y = gallery.getHeight() - 12 - 10 + 2;
        assertEquals(Color.YELLOW, screen.getPixel(x, y));
        assertEquals(Color.BLUE, screen.getPixel(x + 12 + 10, y));

        Bitmap replacement = solid(100, Color.BLACK);
        gallery.setBitmapAt(replacement, 1);
        // assertSame proves the gallery edits the very list passed to setItems.
        assertSame(replacement, items.get(1));
        gallery.setBitmapAt(replacement, 5);
        // Index 5 is beyond the two items, and the count stays 2, so nothing is appended.
        assertEquals(2, gallery.getAdapter().getCount());
    }

    @Test
    public void expandedGridLaysOutEveryRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandedGridView grid = new ExpandedGridView(activity);
        grid.setNumColumns(2);
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            cells.add("cell " + i);
        }
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cells));
        layOut(grid, 400, 100);
        // Twenty cells in two columns make 10 rows. A child count of 20 means every row was laid
        // out despite the 100 px height bound.
        assertEquals(20, grid.getChildCount());
    }
}
