/*
 * Callback that NetworkEventReceiver calls with the AdConfig it updated after a package install.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;

public abstract interface ItemListener
{
    public abstract void onAdUpdated(AdConfig config);
}
