/*
 * Supplies a DotGallery with one image view per list entry, sized by the gallery's itemSize and
 * reusing recycled views. Entries are bitmaps or null.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.aldemex.apt.mobi.vserv.android.service.util.ImageResources;

import java.util.ArrayList;
import java.util.List;

class DotGalleryAdapter extends BaseAdapter
{
  List items = new ArrayList();
  final DotGallery gallery;

  DotGalleryAdapter(DotGallery gallery)
  {
    this.gallery = gallery;
  }

  public List getItems()
  {
    return this.items;
  }

  public void setItems(List list)
  {
    // The list itself is kept, so later setImage calls write into the caller's list.
    this.items = list;
    notifyDataSetChanged();
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int pos)
  {
    return this.items.get(pos);
  }

  public long getItemId(int pos)
  {
    // The position doubles as the id.
    return pos;
  }

  public View getView(int pos, View view, ViewGroup group)
  {
    if (view == null)
    {
      view = new ImageView(this.gallery.getContext());
      ((ImageView)view).setAdjustViewBounds(true);
      ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
      Gallery.LayoutParams params = new Gallery.LayoutParams(this.gallery.itemSize, this.gallery.itemSize);
      view.setLayoutParams(params);
    }
    Bitmap bitmap = (Bitmap)this.items.get(pos);
    // A null entry sets no image, so a recycled view keeps its previous picture.
    if (bitmap != null)
    {
      ((ImageView)view).setImageDrawable(ImageResources.toDrawable(this.gallery.getContext(), bitmap));
    }
    return view;
  }


}
