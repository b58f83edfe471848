/*
 * Callback that a TimedDialog runs after a back press has closed it.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

public  interface DismissListener {
    void onDismiss();
}
