/*
 * Only the one-argument constructor exists, so this list can be built in code but not inflated
 * from an XML layout.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.widget.ListView;

/**
 * Plain ListView subclass that adds no behavior.
 */
public class AppListView extends ListView {

    public AppListView(Context context) {
        super(context);
    }
}
