/*
 * Builds a small confirmation panel in code: a message line above a row of two equal-weight
 * buttons. Both buttons report to this view, which passes each click unchanged to the one listener
 * set through setButtonListener. The listener tells the buttons apart by their Integer tags: 1 for
 * the positive button and 2 for the negative one. OverlayController shows this panel in its own
 * centred 200 by 200 dp window and gives it its OverlayClickHandler, where tag 1 stops the service
 * and tag 2 restores the floating icon.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.media.Constants;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;

public class ConfirmDialogView extends LinearLayout implements View.OnClickListener {

    private LinearLayout container, textContainer, buttonRow;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Receives the clicks of both buttons; it stays null until setButtonListener is called, and
     * clicks that arrive before then are dropped.
     */
    private OnClickListener clickListener;

    public ConfirmDialogView(Context context) {
        super(context);

        LinearLayout.LayoutParams rootParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Vertical column that stacks the message strip above the button row and fills this view's
        // width.
        container = new LinearLayout(context);
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFC0C0C0, 0xFFFFFFFF });
        container.setBackgroundColor(Color.WHITE);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, rootParams);

        textContainer = new LinearLayout(context);
        textContainer.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xFFC0C0C0, 0xFFFFFFFF }));
        container.addView(textContainer, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams mParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.CENTER;
        // Message margins are 40 dp left and right and 10 dp top and bottom, converted to pixels
        // for the current screen.
        mParams.setMargins(DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 40), DisplayUtils.dpToPx(context, 10));

        messageView = new TextView(context);
        // The message is kept to one line, so text wider than the space between the 40 dp margins
        // is not wrapped onto a second line.
        messageView.setSingleLine(true);
        messageView.setText(Constants.CONFIRM_MESSAGE);
        messageView.setTextSize(18);
        messageView.setTextColor(Color.BLACK);
        textContainer.addView(messageView, mParams);

        mParams = new LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.CENTER;
        mParams.setMargins(DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 10));
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(buttonRow, mParams);

        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons get weight 1, so the row's spare width is split evenly between them; this
        // 20 dp right margin and the negative button's 20 dp left margin leave a 40 dp gap in the
        // middle.
        params.weight = 1;
        params.rightMargin = DisplayUtils.dpToPx(context, 20);
        positiveButton = new Button(context);
        positiveButton.setText(Constants.CONFIRM_POSITIVE_TEXT);
        positiveButton.setPadding(0, DisplayUtils.dpToPx(context, 10), 0, DisplayUtils.dpToPx(context, 10));
        positiveButton.setTextSize(20);
        positiveButton.setTextColor(Color.BLACK);
        positiveButton.setBackgroundColor(Color.WHITE);
        positiveButton.setOnClickListener(this);
        // Tag 1 marks the positive button for the listener; it must stay an Integer because
        // OverlayClickHandler casts it.
        positiveButton.setTag(1);
        buttonRow.addView(positiveButton, params);

        params = new LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = DisplayUtils.dpToPx(context, 20);
        negativeButton = new Button(context);
        negativeButton.setText(Constants.CONFIRM_NEGATIVE_TEXT);
        negativeButton.setTextSize(20);
        negativeButton.setPadding(0, DisplayUtils.dpToPx(context, 10), 0, DisplayUtils.dpToPx(context, 10));
        negativeButton.setTextColor(Color.BLACK);
        negativeButton.setBackgroundColor(Color.WHITE);
        negativeButton.setOnClickListener(this);
        // Tag 2 marks the negative button.
        negativeButton.setTag(2);
        buttonRow.addView(negativeButton, params);
    }

    public void setButtonListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Passes on the clicked button itself, so the listener can read that button's tag.
     */
    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

}
