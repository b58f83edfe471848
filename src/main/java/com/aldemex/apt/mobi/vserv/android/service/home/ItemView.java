/*
 * A horizontal row with an icon on the left and a vertical stack of two single-line texts beside
 * it. The row's views are fields so the adapter can fill them.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;

/**
 * One related offer in the grid: its icon, name and second line.
 */
class ItemView extends LinearLayout {
	ImageView iconView;
	TextView titleView;
	TextView descriptionView;

	ItemView(ItemAdapter adapter, Context context) {
		super(context);
		// 5 dp of padding around the row; the same padding also separates the texts from the icon.
		int padding = DisplayUtil.dpToPx(context, 5);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		addView(iconView);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		addView(texts);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setSingleLine();
		texts.addView(titleView);
		descriptionView = new TextView(context);
		// The second line is drawn in a grey, below the black title.
		descriptionView.setTextColor(0xFF747778);
		descriptionView.setSingleLine();
		texts.addView(descriptionView);
	}

	/**
	 * A light grey background that the adapter can give every other row.
	 */
	void applyAlternateBackground() {
		setBackgroundColor(0xFFF2F2F2);
	}
}
