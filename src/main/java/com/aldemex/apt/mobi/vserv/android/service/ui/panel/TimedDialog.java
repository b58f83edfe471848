/*
 * Dialog whose back button does nothing until a DialogTimer, started in the constructor, runs out
 * after the config's close delay. Once it has, a back press closes the dialog and then calls the
 * DismissListener, which must be set by then.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;

public class TimedDialog extends Dialog
{
  private DismissListener dismissListener;
  boolean timeUp = false;
  private AdConfig config;

  public TimedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, AdConfig config)
  {
    super(context, cancelable, cancelListener);
    this.config = config;
    new DialogTimer(this, this.config.closeDelaySeconds * 1000 , 1000).start();
  }

  public void setDismissListener(DismissListener dismissListener)
  {
    this.dismissListener = dismissListener;
  }

  @Override
  public void onBackPressed()
  {
    // Back is ignored until the timer has run out
    if (this.timeUp)
    {
	  super.onBackPressed();
	  this.dismissListener.onDismiss();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Only delegates; focus changes have no effect on the timer.
    super.onWindowFocusChanged(hasFocus);
  }

}
