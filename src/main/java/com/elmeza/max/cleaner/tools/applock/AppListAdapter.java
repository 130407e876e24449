/*
 * Adapts the model list that AppLockListStore builds once, at construction, into list rows showing
 * icon, label and lock-state image. Recycled rows are reused through a ViewHolder kept in the view
 * tag. A row whose type name is "head" also shows a banner with the number of recommended apps,
 * read back from the same store after getList has filled it.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elneren.lib.applock.module.AppListModel;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	private static final String TAG = "AppListAdapter";

	private ArrayList<AppListModel> mData;

	private Context mContext;

	private LayoutInflater mInflater;

	private AppLockListStore appListStore;

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView mImageAppIcon;

		public ImageView mImageLockIcon;

		public TextView mTextAppName;

		public LinearLayout mText;
	}

	public AppListAdapter(Context context,
			AppLockListStore listStore) {
		appListStore = listStore;
		// Loaded once, so later installs or removals are not picked up until a new adapter is
		// built. This call also ensures getRecommendSize, which getView uses, has data to read.
		mData = listStore.getList();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes a model changes what getView
	 * draws.
	 */
	public ArrayList<AppListModel> getData(){
		return mData;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.tools_applock_app_list_item, null);
			holder.mImageAppIcon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			holder.mImageLockIcon = (ImageView) convertView
					.findViewById(R.id.app_lock_status);
			holder.mTextAppName = (TextView) convertView
					.findViewById(R.id.app_label);
			holder.mText = (LinearLayout)convertView.findViewById(R.id.app_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppListModel model = (AppListModel) getItem(position);

		String pkg_name = model.getPackageName();
		String app_name = model.getAppName();
		String type_name = model.getTypeName();
		boolean lock = model.isLock();

		holder.mTextAppName.setText(app_name);
		holder.mImageLockIcon.setImageDrawable(getLockStatusIcon(mContext, lock));
		// getIcon returns null for a package that is no longer installed, which leaves the icon
		// empty.
		holder.mImageAppIcon.setImageDrawable(getIcon(pkg_name));
		
		// AppLockListStore sets "head" on the first entry of its list. Every other row hides the
		// banner, so a recycled head row does not carry it into another position.
		if (type_name.equals("head")) {
			holder.mText.setVisibility(View.VISIBLE);
			TextView text = (TextView)holder.mText.findViewById(R.id.lock_text);
			// The count is passed as a string, so with three recommended apps found the format
			// receives "3".
			text.setText(String.format(mContext.getResources().getString(R.string.applock_info_issues), appListStore.getRecommendSize() + ""));
			holder.mText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		} else {
			holder.mText.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (mData == null || position < 0 || position >= getCount()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	public Drawable getIcon(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		Drawable icon;
		try {
			icon = pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			icon = null;
		}
		return icon;
	}

	public static Drawable getLockStatusIcon(Context context,boolean status) {
		// true maps to btn_selected and false to btn_select, the same pairing AIAppListView uses
		// when a row is tapped.
		int drawable = status ? R.mipmap.btn_selected : R.mipmap.btn_select;
		return context.getResources().getDrawable(drawable);
	}
}
