/*
 * Reacts to a tap on the list panel's refresh button. With an active network, it starts the button
 * spinning and sends an empty message with what 0 to the given handler. Without one, it only shows
 * the no-network message and nothing spins.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.aldemex.apt.mobi.vserv.android.service.media.AppUtils;

class ExpandClickListener implements View.OnClickListener {
    final ListPanelView panel;
    final Context context;
    final Handler handler;

    ExpandClickListener(ListPanelView panel, Context context, Handler handler) {
        super();
        this.panel = panel;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {

        if (AppUtils.getActiveNetwork(context) != null) {
            panel.startSpin();
            handler.sendEmptyMessage(0);
        } else {
            AppUtils.showNoNetworkMessage(context);
        }
    }
}
