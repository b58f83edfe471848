/*
 * Receives touches on an AdOverlayView together with that overlay's position.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.view.MotionEvent;

public interface TouchListener
{
  boolean onTouch(MotionEvent motionEvent, int position);
}
