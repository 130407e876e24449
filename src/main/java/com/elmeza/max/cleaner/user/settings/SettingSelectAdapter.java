/*
 * Adapts a list of option labels for the setting selection dialog, coloring the currently saved
 * choice deep blue and the rest light black. The saved index is read once in the constructor, from
 * the time or size preference chosen by the type, so later preference changes show only in a new
 * adapter.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import java.util.List;

public class SettingSelectAdapter extends BaseAdapter {

	private LayoutInflater  mLayoutInflater;
	private Context         mContext;
	private List<String>     mList;
	
	private SettingSelectType mType;
	
	private int               mIndex;
	
	public SettingSelectAdapter(Context context, SettingSelectType type, List<String> list){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mList = list;
		mType = type;
		// Defaults of 3 for size and 1 for time match JunkNotificationActivity; a type other than
		// these two leaves mIndex at 0, so the first row is highlighted.
		switch (mType) {
		case TYPE_SIZE:
			mIndex = PreferencesUtil.getPreferences(mContext, "JUNK_NOTIFICATION_SIZE", 3);
			break;

		case TYPE_TIME:
			mIndex = PreferencesUtil.getPreferences(mContext, "JUNK_NOTIFICATION_TIME", 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.user_setting_select_dialog_item, parent, false);
			holder = new ViewHolder();
			holder.tvDesc = (TextView) view.findViewById(R.id.setting_select_dialog_item_desc);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		String value = mList.get(position);
		holder.tvDesc.setText(value);
		// Both branches set a color, so a recycled view never keeps the highlight of an earlier
		// position.
		if(mIndex == position){
			holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.font_deep_blue));
		}else{
			holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.font_light_black));
		}
		return view;
	}
	
	private static class ViewHolder{
		TextView tvDesc;
	}

}
