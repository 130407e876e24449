/*
 * Shows each duplicate group as one expandable row labelled with its image count, and each image
 * in it as a child row with thumbnail, name, date taken, size and path. Groups and children come
 * straight from the list of lists built by ImgManager, so positions map directly to its indexes.
 */
package com.elmeza.max.cleaner.tools.photocleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.util.TimesUtil;
import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;

public class PhotoCleanerAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<LinkedList<ImgManager.ImageRecord>> mList;
	
	public PhotoCleanerAdapter(Context context, List<LinkedList<ImgManager.ImageRecord>> list){
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and every group reports id 0, and hasStableIds returning false declares
		// these ids unusable for tracking rows.
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field below is set on each call, so no text or
            // image from an earlier row stays.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.tools_photo_cleaner_list_child, parent, false);
            }

            ImgManager.ImageRecord imageRecord = getChild(groupPosition, childPosition);

            ImageView imgView = (ImageView) convertView.findViewById(R.id.photo_cleaner_listchild_img);
            // Glide loads the file path into the view, resized to 150 by 200 pixels.
            Glide.with(mContext).load(imageRecord.data).override(150, 200).into(imgView);

            TextView textName = (TextView) convertView.findViewById(R.id.photo_cleaner_listchild_name);
            textName.setText(imageRecord.displayName);

            TextView textDate = (TextView) convertView.findViewById(R.id.photo_cleaner_listchild_time);
            // date is the MediaStore date-taken value, passed to TimesUtil as a string.
            textDate.setText(TimesUtil.stampToDate(String.valueOf(imageRecord.date)));

            TextView textSize = (TextView) convertView.findViewById(R.id.photo_cleaner_listchild_size);
            textSize.setText(SizeUtil.makeSizeToString(imageRecord.size));

            TextView textPath = (TextView) convertView.findViewById(R.id.photo_cleaner_listchild_path);
            textPath.setText(imageRecord.data);

            return convertView;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.tools_photo_cleaner_list_group, parent, false);
		}
		
		TextView countText = (TextView) convertView.findViewById(R.id.photo_cleaner_listgroup_count);
		// The format string receives the number of images in this group.
		countText.setText(String.format(
				mContext.getString(R.string.photo_cleaner_listview_count),
				getChildrenCount(groupPosition)));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so taps on them are not handled.
		return false;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No group object is exposed; the group view is built from the position alone.
		return null;
	}

	@Override
	public ImgManager.ImageRecord getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).get(childPosition);
	}

}
