/*
 * Backs a plain list of AppRecord rows and reuses recycled rows through a ViewHolder stored as the
 * view tag. Each row shows the app icon fetched by package name, its name and size, and an action
 * label chosen by the EnableType. Tapping the label opens the system app-details screen for that
 * package. Callers set the list and type, then call notifyDataSetChanged.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.struct.EnableType;
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.SettingsUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class PreinstalledAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<AppRecord> mList = new ArrayList<AppRecord>();
	private EnableType mType = EnableType.TYPE_DISABLE;

	public PreinstalledAdapter(Context context) {
		super();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// setList may store null, which counts as zero rows.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates and looks up the child views only when there is no recycled row; the holder is
		// then read back from the tag on both paths.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.tools_am_preinstalled_item, parent, false);
		
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.am_preinstalled_item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.am_preinstalled_item_name);
			holder.tvSize = (TextView) convertView.findViewById(R.id.am_preinstalled_item_size);
			holder.tvDisable = (TextView) convertView.findViewById(R.id.am_preinstalled_item_disable);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		final AppRecord record = mList.get(position);
		// A null entry skips binding entirely.
		if (record != null) {
			try {
				holder.ivIcon.setImageDrawable(AppUtil.getIconByPackage(mContext, record.getPackageName()));
			} catch (Exception e) {
				// Sets the image, so an icon left over from recycling is replaced.
				holder.ivIcon.setImageResource(R.mipmap.default_app_icon);
			}
			
			holder.tvName.setText(record.getAppName());
			holder.tvSize.setText(SizeUtil.makeSizeToString(record.getFileSize()));
			// Only the label text depends on mType; both labels open the same settings screen when
			// tapped.
			switch (mType) {
			case TYPE_DISABLE:
				holder.tvDisable.setText(mContext.getResources().getString(R.string.am_disable));
				break;
			case TYPE_ENABLE:
				holder.tvDisable.setText(mContext.getResources().getString(R.string.am_enable));
				break;
			default:
				break;
			}
			// A new listener each bind replaces the one from the recycled row, so a tap acts on
			// this position's record.
			holder.tvDisable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsUtil.showInstalledAppDetails(mContext,
							record.getPackageName());
				}
			});
		}

		return convertView;
	}

	/**
	 * Kept by reference without refreshing; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setList(List<AppRecord> list) {
		 mList = list;
	}
	
	public void setEnableType(EnableType type){
		mType = type;
	}
	
	private static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvSize;
		public TextView tvDisable;
	}
}
