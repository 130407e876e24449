/*
 * Feeds an expandable list with two groups of AppRecord rows: group 0 comes from the installed
 * list and group 1 from the not-installed list, and both are set from outside. Group headers and
 * child rows are inflated fresh on every call and drawn from one shared selection list. Tapping a
 * child toggles its record, and tapping a header's select control selects or clears its whole
 * group. Each change calls notifyDataSetChanged so every row redraws from the new selection. A
 * caller reads getSelectedList, then calls notifyDelete to drop the selected records from both
 * lists, or notifyCleanSelected to empty only the selection.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private List<AppRecord> mInstalledList;
	private List<AppRecord> mNotInstalledList;
	
	/**
	 * Maps a group position to a group type. The constructor adds types 0 and 1, so getGroupCount
	 * is 2, and each switch on the type picks the installed or the not-installed list.
	 */
	private List<Integer> mGroupList = new ArrayList<Integer>();
	/**
	 * Selection shared by headers and rows; contains and remove match through AppRecord's equals,
	 * and rows read their selected icon from it on every redraw.
	 */
	private List<AppRecord> mSelectedList = new ArrayList<AppRecord>();

	public ManagerAdapter(Context context) {
		super();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		// installed
		mGroupList.add(0);
		// not installed
		mGroupList.add(1);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A list that was never set counts as empty, so headers can render before the setters are
		// called.
		int groupType = mGroupList.get(groupPosition);
		switch (groupType) {
		case 0:
			return (mInstalledList != null) ? mInstalledList.size() : 0;
		case 1:
			return (mNotInstalledList != null) ? mNotInstalledList.size() : 0;
		default:
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No group object exists; headers are built from the group type inside getGroupView.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		int groupType = mGroupList.get(groupPosition);
		switch (groupType) {
		case 0:
			return mInstalledList.get(childPosition);
		case 1:
			return mNotInstalledList.get(childPosition);
		default:
			return null;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids cannot be reported as stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored and a new header is inflated each time, so no icon or listener
		// carries over from another group.
		convertView = mLayoutInflater.inflate(R.layout.tools_am_manager_in_group, parent, false);
		
		ImageView groupIcon = (ImageView) convertView.findViewById(R.id.am_manager_in_group_icon);
		if(isExpanded){
			groupIcon.setImageResource(R.mipmap.am_arrow_up);
		}else{
			groupIcon.setImageResource(R.mipmap.am_arrow_down);
		}
		
		TextView groupTitle = (TextView) convertView.findViewById(R.id.am_manager_in_group_title);
		TextView groupSize = (TextView) convertView.findViewById(R.id.am_manager_in_group_size);
		
		ImageView groupSelect = (ImageView) convertView.findViewById(R.id.am_manager_in_group_select);
		
		if (getChildrenCount(groupPosition) >= 0) {
			// Title is the group's label followed by its row count, for example the installed
			// label plus " (4)".
			groupTitle.setText(calculateGroupCount(groupPosition));
			groupSize.setText(calculateGroupSize(groupPosition));

			final List<AppRecord> list = getChildList(groupPosition);
			if(list != null && list.size() > 0){
				// Counts the selected records in this group to pick the icon: with 5 records, 5
				// selected gives btn_selected, 0 gives btn_select, and 2 gives btn_selected_one.
				int size = 0;
				for(AppRecord item : list){
					if(mSelectedList.contains(item)){
						size++;
					}
				}
				
				if(size == list.size()){
					groupSelect.setBackgroundResource(R.mipmap.btn_selected);
				}else if(size == 0){
					groupSelect.setBackgroundResource(R.mipmap.btn_select);
				}else{
					groupSelect.setBackgroundResource(R.mipmap.btn_selected_one);
				}
				
				groupSelect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When the whole group is already selected, the tap deselects it;
						// otherwise only missing records are added, so no record appears twice in
						// the selection.
						if(mSelectedList.containsAll(list)){
							mSelectedList.removeAll(list);
						}else{
							for(AppRecord item : list){
								if(!mSelectedList.contains(item)){
									mSelectedList.add(item);
								}
							}
						}
						notifyDataSetChanged();
					}
				});
			}else{
				// For an empty or unset group, no click listener is attached, so the select
				// control does nothing.
				groupSelect.setImageDrawable(null);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The record is read before inflation and held final so the click listeners below act on
		// this exact row.
		final AppRecord record = (AppRecord) getChild(groupPosition, childPosition);
		
		convertView = mLayoutInflater.inflate(R.layout.tools_am_manager_in_child, parent, false);
		
		View info = convertView.findViewById(R.id.am_manager_in_child_info);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfoDialog(record);
			}
		});
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.am_manager_in_child_icon);
		TextView title = (TextView) convertView.findViewById(R.id.am_manager_in_child_title);
		TextView version = (TextView) convertView.findViewById(R.id.am_manager_in_child_version);
		TextView size = (TextView) convertView.findViewById(R.id.am_manager_in_child_size);
		ImageView selected = (ImageView) convertView.findViewById(R.id.am_manager_in_child_selected);
		
		// Icon bytes are looked up by package name; missing bytes or a decode exception fall back
		// to the default icon.
		byte[] iconByte = RecordDatabase.getInstance().iconDatabase.getIconByPkgName(record.getPackageName());
		try {
			if (iconByte == null) {
				icon.setImageResource(R.mipmap.default_app_icon);
			} else {
				icon.setBackgroundDrawable(PicUtil.byteArrayToDrawable(iconByte));
			}
		} catch (Exception e) {
			icon.setImageResource(R.mipmap.default_app_icon);
		}
		title.setText(record.getAppName());
		version.setText(String.format(mContext.getResources().getString(R.string.am_dialog_version), record.getVersionName()));
		size.setText(SizeUtil.makeSizeToString(record.getFileSize()));
		if(mSelectedList.contains(record)){
			selected.setBackgroundResource(R.mipmap.btn_selected);
		}else{
			selected.setBackgroundResource(R.mipmap.btn_select);
		}
		
		((ViewGroup)selected.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedList.contains(record)){
					mSelectedList.remove(record);
				}else{
					mSelectedList.add(record);
				}
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable by the list itself; selection is kept in mSelectedList by the
		// click listeners.
		return false;
	}

	
	/**
	 * Returns the backing list itself, so the header's click listener works on the same list the
	 * rows show.
	 */
	private List<AppRecord> getChildList(int groupPosition){
		int groupType = mGroupList.get(groupPosition);
		switch (groupType) {
		case 0:
			return mInstalledList;
		case 1:
			return mNotInstalledList;
		default:
			return null;
		}
	}
	
	private String calculateGroupCount(int groupPosition) {
		int groupType = mGroupList.get(groupPosition);
		switch (groupType) {
		case 0:
			return mContext.getResources().getString(R.string.am_apk_installed) + " (" + getChildrenCount(groupPosition) + ")";
		case 1:
			return mContext.getResources().getString(R.string.am_apk_not_installed) + " (" + getChildrenCount(groupPosition) + ")";
		default:
			return "";
		}
	}

	
	/**
	 * Sums file sizes into a long, skipping null entries: sizes 1000 and 2500 give 3500, which is
	 * passed to makeSizeToString.
	 */
	private String calculateGroupSize(int groupPosition){
		int groupType = mGroupList.get(groupPosition);
		switch (groupType) {
		case 0:
			long sizeOne = 0;
			if(mInstalledList != null){
				for(AppRecord item : mInstalledList){
					if(item != null)
						sizeOne += item.getFileSize();
				}
			}
			return SizeUtil.makeSizeToString(sizeOne);
		case 1:
			long sizeTwo = 0;
			if(mNotInstalledList != null){
				for(AppRecord item : mNotInstalledList){
					if(item != null)
						sizeTwo += item.getFileSize();
				}
			}
			return SizeUtil.makeSizeToString(sizeTwo);
		default:
			return "0MB";
		}
	}
	
	private void showInfoDialog(AppRecord record){
		ManagerInfoDialog dialog = new ManagerInfoDialog(mContext, record);
		// The context is cast to Activity, so this adapter must be built with an Activity; the
		// dialog is not shown once that Activity is finishing.
		if (! ((Activity) mContext).isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Kept by reference, and notifyDelete removes from this same list; neither setter refreshes
	 * the view, so the caller must call notifyDataSetChanged.
	 */
	public void setInstalledList(List<AppRecord> installedList) {
		mInstalledList = installedList;
	}

	public void setNotInstalledList(List<AppRecord> notInstallList) {
		mNotInstalledList = notInstallList;
	}
	
	public List<AppRecord> getSelectedList(){
		return mSelectedList;
	}

	/**
	 * Loops over a copy of the selection, so records can be removed from mSelectedList during the
	 * loop. Each selected record leaves whichever list holds it, and then the view refreshes; with
	 * an empty selection nothing happens.
	 */
	public void notifyDelete(){
		if(mSelectedList != null && mSelectedList.size() > 0){
			List<AppRecord> tempList = new ArrayList<AppRecord>();
			tempList.addAll(mSelectedList);
			for(AppRecord item : tempList){
				if(mInstalledList.contains(item)){
					mInstalledList.remove(item);
				}
				
				if(mNotInstalledList.contains(item)){
					mNotInstalledList.remove(item);
				}
				
				if(mSelectedList.contains(item)){
					mSelectedList.remove(item);
				}
			}
			tempList.clear();
			mSelectedList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears only the selection, leaving both lists untouched, and refreshes so every row shows as
	 * unselected.
	 */
	public void notifyCleanSelected(){
		if(mSelectedList != null && mSelectedList.size() > 0){
			mSelectedList.clear();
			notifyDataSetChanged();
		}
	}
}
