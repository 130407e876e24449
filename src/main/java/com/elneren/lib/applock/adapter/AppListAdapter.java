/*
 * Fills a list of installed apps from AppListModel entries. Each row shows the app's name, its
 * icon from PackageManager, its lock state on a LockButtonView and an optional type label. getView
 * reuses recycled rows through a ViewHolder stored in the view's tag, and it sets every field on
 * each call so a reused row never keeps data from its previous item. The static getLockStatusIcon
 * maps a lock flag to a locked or unlocked drawable.
 */
package com.elneren.lib.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.module.AppListModel;
import com.elneren.lib.applock.view.LockButtonView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private static final String TAG = "AppListAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<AppListModel> mData;
	public AppListAdapter(Context context, ArrayList<AppListModel> data){
		mData = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
        // Positions outside 0 to count minus 1 give null instead of throwing.
        if (mData == null || position < 0 || position >= getCount()) {
            return null;
        }
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		View view;
		ViewHolder holder;
		
		// A new row is inflated only when there is no view to recycle, and its child views are
		// cached in a holder. A recycled row gets its holder back from the tag, which avoids
		// repeated findViewById lookups.
		if (item == null) {
			view = mInflater.inflate(R.layout.applock_item_app_list, null);
			holder = new ViewHolder();
			holder.mImageAppIcon = (ImageView) view.findViewById(R.id.app_icon);
			holder.mImageLockIcon = (LockButtonView) view.findViewById(R.id.app_lock_status);
			holder.mTextAppName = (TextView) view.findViewById(R.id.app_label);
			holder.mTextTypeName = (TextView) view.findViewById(R.id.app_type_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
			view = item;
		}
		AppListModel model = (AppListModel) getItem(position);
		
		String packageName = model.getPackageName();
		String appName = model.getAppName();
		String typeName = model.getTypeName();
		boolean isLock = model.isLock();
		holder.mTextAppName.setText(appName);
		// Both branches are needed because a recycled button may still show the previous app's
		// state.
		if (isLock) {
			holder.mImageLockIcon.setLock(false);
		} else {
			holder.mImageLockIcon.setUnlock(false);
		}
		// If the package is not found, getIcon returns null and the image is cleared.
		holder.mImageAppIcon.setImageDrawable(getIcon(packageName));
		// An empty type name hides the label with GONE so it takes up no space. A non-empty one
		// makes it visible again after recycling.
		if (!typeName.equals("")) {
			holder.mTextTypeName.setText(typeName);
			holder.mTextTypeName.setVisibility(View.VISIBLE);
		} else {
			holder.mTextTypeName.setVisibility(View.GONE);
		}

		return view;
	}

    /**
     * Asks PackageManager for the app's icon. A NameNotFoundException is printed and null is
     * returned.
     */
    public Drawable getIcon(String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pmg = mContext.getPackageManager();
            drawable = pmg.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Returns the locked drawable unless isLock is false, in which case it returns the unlocked
     * one.
     */
    public static Drawable getLockStatusIcon(Context context, boolean isLock) {
        int iconId = R.drawable.applock_locked;
        if (!isLock) {
            iconId = R.drawable.applock_unlock;
        }
        return context.getResources().getDrawable(iconId);
    }

    public static class ViewHolder {
    	public ImageView mImageAppIcon;
    	public LockButtonView mImageLockIcon;
    	public TextView mTextAppName;
        public TextView mTextTypeName;
    }
}
