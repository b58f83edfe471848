/*
 * Restarts the refresh button's spin each time one ends, for as long as the panel's autoRotate is
 * true. Setting autoRotate to false stops it after the current cycle; start and repeat events are
 * ignored.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.view.animation.Animation;

class SpinAnimationListener implements Animation.AnimationListener {
    final ListPanelView panel;

    SpinAnimationListener(ListPanelView panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (panel.autoRotate) {
            panel.startSpin();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
