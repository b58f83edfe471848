/*
 * Shows the cached offer list in a panel on the side given by extra "l", which defaults to 1, and
 * hands control back to the floating icon when it closes. A main-looper handler lets the panel ask
 * for a reload with message 0. reload fetches the offers on a worker thread, then updates the
 * shared OverlayController.items and the panel on the UI thread. Tapping an offer starts its
 * download and finishes the activity. onDestroy always builds a new OverlayController from the
 * current items on the same side.
 */
package com.aldemex.apt.mobi.vserv.android.service.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.aldemex.apt.mobi.vserv.android.service.applist.ListPanelView;
import com.aldemex.apt.mobi.vserv.android.service.applist.OverlayController;
import com.aldemex.apt.mobi.vserv.android.service.download.DownloadLauncher;
import com.aldemex.apt.mobi.vserv.android.service.model.AdConfig;

import java.util.List;

/**
 * The offer list at the icon's edge (extra "l"): a tap on an offer downloads it, the refresh
 * button reloads the list, a tap beside the panel or Back closes it. Closing brings the icon back.
 */
public class OverlayActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListPanelView panel;
    private int side;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        side = getIntent().getIntExtra("l", 1);
        // Bound to the main looper, so the panel's messages run on the UI thread whichever thread
        // sends them; every message other than what 0 is ignored.
        panel = new ListPanelView(this, side, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    reload();
                }
            }
        });
        panel.setItemClickListener(this);
        panel.setItems(this, OverlayController.items);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(panel);
    }

    /**
     * Loads the offers again off the main thread, then shows them and stops the spin.
     */
    private void reload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; items is final so the UI-thread runnable below can
                // read it.
                final List items = CacheService.loadOffers(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is replaced before the panel shows it, so onDestroy
                        // hands the fresh list to the next controller.
                        OverlayController.items = items;
                        panel.setItems(OverlayActivity.this, items);
                        panel.setAutoRotate(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are AdConfig offers; its click url, app id, type and title go to the
        // download.
        AdConfig offer = (AdConfig) parent.getItemAtPosition(position);
        DownloadLauncher.startDownload(offer.clickUrl, getApplicationContext(), 1, offer.appId, offer.type, offer.title);
        // Finishing leads to onDestroy, which restores the icon.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new OverlayController(getApplicationContext(), OverlayController.items, side).show();
    }
}
