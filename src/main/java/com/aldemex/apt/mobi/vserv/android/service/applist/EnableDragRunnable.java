/*
 * Turns dragging on for the shared OverlayController; DragTouchListener posts it 100 ms after each
 * finger press.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

class EnableDragRunnable implements Runnable {

    final DragTouchListener touchListener;

    EnableDragRunnable(DragTouchListener touchListener) {

        this.touchListener = touchListener;

    }

    @Override
    public void run() {
        touchListener.overlay.dragEnabled = true;
    }
}
