/*
 * Builds every row afresh and never reuses the recycled view. Each getView call creates a vertical
 * layout holding a 48dp icon over a single-line white title. Icons are looked up in
 * ResourceLoader.bitmapCache by offer.type. A miss shows the default icon and starts at most one
 * load per icon url, tracked in the static loadingKeys table. The main-thread handler redraws the
 * whole list when a load reports message 1.
 */
package com.aldemex.apt.mobi.vserv.android.service.applist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.download.ResourceLoader;
import com.aldemex.apt.mobi.vserv.android.service.media.DisplayUtils;
import com.aldemex.apt.mobi.vserv.android.service.model.AdConfig;

import java.util.Hashtable;
import java.util.List;

/**
 * One row per offer (model.AdConfig): its icon over its title. An icon not yet loaded shows the
 * default app icon while ResourceLoader fetches it into bitmapCache under the offer's type.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Icon urls being fetched; BitmapLoadTask removes each when it is done.
     */
    public static Hashtable loadingKeys = new Hashtable();

    private Context context;
    private List items;

    /**
     * The handler is bound to the main looper, so notifyDataSetChanged runs on the UI thread
     * whichever thread the loader posts from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 means an icon arrived, and the refresh makes getView find it in the cache.
            if (msg.what == 1) {
                notifyDataSetChanged();
            } else if (msg.obj != null) {
                // A failed icon keeps the default one and is not fetched again.
                loadingKeys.put(msg.obj, 0);
            }
        }
    };

    public AppListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AdConfig offer = (AdConfig) items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(context);
        // The cache key is the type, not the url, so offers with the same type show the same
        // cached bitmap.
        Bitmap bitmap = (Bitmap) ResourceLoader.bitmapCache.get(offer.type);
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
            // Hashtable rejects null keys, so a null iconUrl is skipped before put. The
            // containsKey check stops repeated getView calls during scrolling from starting a
            // second load of the same url.
            if (offer.iconUrl != null && !loadingKeys.containsKey(offer.iconUrl)) {
                // The url is marked before the load starts, so another row with the same url won't
                // start its own load.
                loadingKeys.put(offer.iconUrl, offer.type);
                new ResourceLoader().loadBitmap(offer.iconUrl, offer.type, handler);
            }
        }
        // The 48dp size is converted to pixels for this device's density.
        row.addView(icon, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 48), DisplayUtils.dpToPx(context, 48)));

        TextView name = new TextView(context);
        name.setText(offer.title);
        name.setTextColor(Color.WHITE);
        name.setTextSize(12);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        // The full-width text lets CENTER_HORIZONTAL center the title across the row.
        row.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
