package com.aldemex.apt.mobi.vserv.android.service.s.gallery;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that takes the full height of all its rows, so it can sit inside a scrolling parent.
 */
public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with a very large AT_MOST height so all rows are laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
