/*
 * Turns dragging off on the shared OverlayController; DragTouchListener posts it 100 ms after each
 * finger lift.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

class DisableDragRunnable implements Runnable {
    final DragTouchListener touchListener;

    DisableDragRunnable(DragTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.overlay.dragEnabled = false;
    }
}
