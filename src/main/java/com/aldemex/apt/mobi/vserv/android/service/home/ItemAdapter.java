/*
 * List adapter that shows one AdConfig per row, reusing ItemView instances and filling in icon,
 * app name and date. Icons come from a per-slot file on external storage; when that file is
 * missing, getView starts a download whose DownloadNotifier reports to an AdapterRefreshHandler,
 * which calls notifyDataSetChanged so the row is drawn again. Clicks come through onClick, which
 * reads the row position from the view tag and passes that row's AdConfig to clickListener.
 */
package com.aldemex.apt.mobi.vserv.android.service.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldemex.apt.mobi.vserv.android.service.adsync.AdConfig;
import com.aldemex.apt.mobi.vserv.android.service.download3.DownloadTask;
import com.aldemex.apt.mobi.vserv.android.service.ui.panel.ImageLoader;
import com.aldemex.apt.mobi.vserv.android.service.home.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.home.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.home.util.ImageResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemAdapter 
extends BaseAdapter 
implements View.OnClickListener
{
    Context             context;
    /**
     * The empty list is replaced by the constructor argument, which is used directly, so later
     * changes to that list show up once notifyDataSetChanged runs.
     */
    private List        items = new ArrayList();
    private Handler     refreshHandler;
    private DownloadNotifier notifier; 
    /**
     * While this is null, onClick reads the row but passes nothing on.
     */
    private ClickListener clickListener = null;
    
    public ItemAdapter(Context context, List items)
    {
        this.refreshHandler = new AdapterRefreshHandler(this);
        this.context = context;
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when rows are inserted or removed.
        return position;
    }

    public void onClick(View view)
    {
        // The tag holds the row position that getView set on the view.
        int position = ((Integer)view.getTag()).intValue();
        AdConfig adConfig = (AdConfig)items.get(position);
        
        if(clickListener != null)
        {
            clickListener.onAdClicked(adConfig);
        }
    }
    

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Drawable icon = null;
        // The fallback icon is decoded on every call and is replaced by the cached image when that
        // file exists.
        Bitmap bitmap = ImageResources.loadBitmap(context, 5);
        if(bitmap!=null)
        {
            icon = ImageResources.toDrawable(context, bitmap);
        }

        // convertView is cast to ItemView because this adapter only creates ItemViews.
        ItemView view = (ItemView)convertView;

        if (view == null)
        {
            view = new ItemView(this, context);
        }
        // The tag is set again on each reuse so that onClick reads this row's position.
        view.setTag(Integer.valueOf(position));

        // Without mounted external storage neither the cached icon nor a download is tried, and
        // the fallback icon stays.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // For example, slot id 42 gives the external storage directory, then ROOT_FOLDER, then
            // 42, then IMAGE_FILE_NAME.
            String imagePath = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_FOLDER + "/"
                    + ((AdConfig) (items.get(position))).slotId + "/" + Constants.IMAGE_FILE_NAME;
            File file = new File(imagePath);
            if (file.exists())
            {
                icon = ImageLoader.loadFromFile(context, imagePath);
            }
            else
            {
                // Image not cached yet: download it and refresh the list when done
                notifier = new DownloadNotifier(context, (AdConfig) (items.get(position)), refreshHandler);
                // Each getView for a row whose file is still missing starts another download and
                // replaces notifier, so redrawing that row before the file arrives requests the
                // icon again.
                DownloadTask task = new DownloadTask(
                        ((AdConfig) (items.get(position))).iconUrl,
                        DisplayUtil.imagePath(context, Constants.IMAGE_FILE_NAME, ((AdConfig) (items.get(position))).slotId),
                        0);
                task.setTag(Integer.valueOf(-1));
                NetworkUtils.submitRequest(context, task, notifier);
            }
        }
        // When the fallback bitmap fails to load and no cached file applies, a reused view keeps
        // the icon of the row it showed before.
        if (icon != null)
        {
            view.iconView.setImageDrawable(icon);
        }
        view.titleView.setText(((AdConfig) (items.get(position))).appName);
        view.descriptionView.setText(((AdConfig) (items.get(position))).date);
        // Odd rows set the alternate background; even rows clear it from a reused view.
        if (position % 2 != 0)
        {
            view.applyAlternateBackground();
        }
        else
        {
            view.setBackgroundDrawable(null);
        }
        return view;
    }
}
