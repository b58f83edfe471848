package com.aldemex.apt.mobi.vserv.android.service.launcher.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldemex.apt.mobi.vserv.android.service.download.task.BitmapLoader;
import com.aldemex.apt.mobi.vserv.android.service.model2.AdInfo;
import com.aldemex.apt.mobi.vserv.android.service.task.AppUtils;
import com.aldemex.apt.mobi.vserv.android.service.task.BitmapDecoder;
import com.aldemex.apt.mobi.vserv.android.service.task.Constants;
import com.aldemex.apt.mobi.vserv.android.service.task.FileNameUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * Grid adapter that builds a new AppItemView for every position and never reuses the recycled view
 * passed to getView.
 */
public class AppAdapter extends BaseAdapter {
    
	private AppItemView currentHolder;
    public Hashtable failedIcons = new Hashtable();

	private PackageManager packageManager;
	private Handler handler;
	/**
	 * Static, so a key stays marked pending across adapter instances, and each iconUrl key starts
	 * at most one icon load.
	 */
	public static Hashtable pendingIcons = new Hashtable();

    public static List items;
    Context context;

    public AppAdapter(Context context, List items, Handler handler) {
        this.handler = handler;
    	this.items = items;
        this.context = context;
        // FileNameUtil is set up lazily here and again in getView, because getView reads its
        // installedPackages and launchers.
        if(FileNameUtil.cache == null) {
			FileNameUtil.init(context);
		}
		packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
    	currentHolder = new AppItemView(this, context, (AdInfo) items.get(i), i, viewGroup);
        
        // The system default icon stays when storage is not mounted, the icon file is missing, or
        // there is no network.
        Drawable icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	// Path is external storage + "/" + DOWNLOAD_DIR + offerId + "/" + ICON_DIR + ICON_FILE;
        	// offerId is joined directly to DOWNLOAD_DIR.
        	String iconFile = Environment.getExternalStorageDirectory() + "/"+Constants.DOWNLOAD_DIR + ((AdInfo) items.get(i)).offerId + "/"+Constants.ICON_DIR+Constants.ICON_FILE;
        	if(new File(iconFile).exists()) {
        		icon = BitmapDecoder.decodeFile(context,iconFile);
        	} else if(AppUtils.getNetworkInfo(context)!=null){
        		String key = ((AdInfo)items.get(i)).iconUrl;
        		// A null key never starts a load, and a key already pending or already in
        		// failedIcons does not start another.
        		if(key != null && ! pendingIcons.containsKey(((AdInfo)items.get(i)).iconUrl)) {
        			pendingIcons.put(((AdInfo)items.get(i)).iconUrl,1);
        			if(!failedIcons.containsKey(key)) {
    					new BitmapLoader().loadBitmap(((AdInfo)items.get(i)).iconUrl, ((AdInfo)items.get(i)).offerId, handler);
        			} 
        		}
        	}
        }
        
        // A null or empty name falls back to title as the label.
        String name = ((AdInfo) items.get(i)).name; 
        if(name!=null && !name.equals("")) {
        	currentHolder.nameView.setText(name);
        }
        else 
        	currentHolder.nameView.setText(((AdInfo) items.get(i)).title);
        
        currentHolder.icon.setImageDrawable(icon);
        
        if(FileNameUtil.cache == null) {
			FileNameUtil.init(context);
		}
        
        // For packages in installedPackages, the installed app icon replaces the earlier one; if the
        // lookup fails, the earlier icon stays.
        if(FileNameUtil.installedPackages.contains(((AdInfo) items.get(i)).packageName)) {
        	try {
        		Drawable appIcon = packageManager.getApplicationIcon(((AdInfo) items.get(i)).packageName);
        		currentHolder.icon.setImageDrawable(appIcon);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        // For apkUrl "s", item i maps to launchers index launchers.size() - items.size() + i.
        // With 10 launchers and 4 items, i = 0 gives 6. Any failure keeps the icon and label set
        // above.
        try{ if("s".equals(((AdInfo) items.get(i)).apkUrl)){
        	currentHolder.icon.setImageDrawable(((ResolveInfo) FileNameUtil.launchers.get(FileNameUtil.launchers.size()-(items.size()-i))).activityInfo.loadIcon(context.getPackageManager()));
        	currentHolder.nameView.setText(((ResolveInfo) FileNameUtil.launchers.get(FileNameUtil.launchers.size()-items.size()+i)).activityInfo.loadLabel(context.getPackageManager()));
        }
        } catch (Exception e) {
			//Do Nothing
		}
        
        return currentHolder;
    }

}
