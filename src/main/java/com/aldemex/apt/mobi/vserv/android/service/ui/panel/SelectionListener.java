/*
 * Receives the index of the thumbnail tapped in a ThumbnailStrip.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

public interface SelectionListener {
    void onSelected(int index);
}
