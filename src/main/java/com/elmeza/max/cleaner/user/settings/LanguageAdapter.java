/*
 * Adapts the LanguageRecord list to rows that show each name with a check icon on the selected
 * entry. It keeps a reference to the caller's list, so changes the activity makes to those records
 * appear after notifyDataSetChanged. Recycled row views carry a ViewHolder in their tag to skip
 * repeated view lookups.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context        mContext;
	private List<LanguageRecord> mList;
	
	public LanguageAdapter(Context context, List<LanguageRecord> list){
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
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
			view = mLayoutInflater.inflate(R.layout.user_lang_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.lang_item_title);
			holder.ivSelect = (ImageView) view.findViewById(R.id.lang_item_select);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		LanguageRecord record = mList.get(position);
		holder.tvTitle.setText(record.getLang());
		if(record.isSelect()){
			holder.ivSelect.setImageResource(R.mipmap.btn_item_added_b);
		}else{
			// Resource 0 clears the image, needed because a recycled view may still hold the check
			// from a row that was selected.
			holder.ivSelect.setImageResource(0);
		}
		return view;
	}
	
	private static class ViewHolder{
		public TextView tvTitle;
		public ImageView ivSelect;
	}

}
