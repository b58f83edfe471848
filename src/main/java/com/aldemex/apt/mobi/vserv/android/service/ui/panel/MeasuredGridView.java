package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

public class MeasuredGridView extends GridView
{

	public MeasuredGridView(Context context)
	{
		super(context);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Let the grid take as much height as its rows need
		int heightSpec = View.MeasureSpec.makeMeasureSpec(536870911,
				View.MeasureSpec.AT_MOST);
		// The parent's height spec is replaced, so the given height limit does not clip the rows.
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
