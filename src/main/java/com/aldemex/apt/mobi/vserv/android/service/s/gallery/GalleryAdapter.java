/*
 * Gives CoverGallery one ImageView per Bitmap in its list, each made square by the gallery's
 * itemSize. The list is held by reference: setItems stores the caller's list and getItems returns
 * it, which lets CoverGallery.setBitmapAt edit items in place before calling notifyDataSetChanged.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.aldemex.apt.mobi.vserv.android.service.core.util.BitmapConverter;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
    final CoverGallery gallery;
    private List items = new ArrayList();

    public GalleryAdapter(CoverGallery coverGallery) {
        this.gallery = coverGallery;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Every item must be a Bitmap, because getView casts each one.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views are configured; a recycled view keeps the settings it already has.
        if (convertView == null) {
            ImageView view = new ImageView(gallery.getContext());
            convertView = view;
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize, gallery.itemSize));
        }
        Bitmap bitmap = (Bitmap) items.get(position);
        Drawable drawable = BitmapConverter.toDrawable(gallery.getContext(), bitmap);
        // When the conversion yields null, a recycled view keeps showing the bitmap from its
        // earlier position.
        if (drawable != null) {
            ((ImageView) convertView).setImageDrawable(drawable);
        }
        return convertView;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
