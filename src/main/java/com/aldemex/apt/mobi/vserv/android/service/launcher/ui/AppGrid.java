/*
 * A GridView that adds nothing beyond the one-argument context constructor.
 */
package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.content.Context;
import android.widget.GridView;

public class AppGrid extends GridView {

    public AppGrid(Context context) {
        super(context);
    }
}
