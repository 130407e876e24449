/*
 * Shows junk notification settings as a list of GeneralRecord rows, two of which show the chosen
 * time and size values. Choices are held as indexes into fixed option lists and stored under
 * JUNK_NOTIFICATION_TIME and JUNK_NOTIFICATION_SIZE; the formatted labels are built in onCreate
 * before getData, which reads them. Tapping the time or size row opens a SettingSelectDialog over
 * the matching labels. When the dialog reports a click, the listener reads both indexes back and
 * rewrites the two rows' text in place.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JunkNotificationActivity extends BaseActivity {

	private List<GeneralRecord> mList;
	
	private List<String>      mTimeItemList;
	private List<String>      mSizeItemList;

	private GeneralAdapter    mAdapter;
	
	private int               mTimeIndex;
	private int               mSizeIndex;

	/**
	 * Raw option values, each inserted into a format string to make the labels in mTimeItemList
	 * and mSizeItemList; a saved index must stay within 0 to 3 or the label lookups throw.
	 */
	private List<String> mTimeList = new ArrayList<String>(Arrays.asList("1", "3", "5", "7"));
	private List<String> mSizeList = new ArrayList<String>(Arrays.asList("50", "100", "300", "500"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_junk_notification);

		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(getResources().getString(R.string.title_junk_notification));
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.button_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtil.activityFinish(JunkNotificationActivity.this);
			}
		});
		
		mTimeItemList = new ArrayList<String>();
		for(int i = 0; i < mTimeList.size(); i++){
			mTimeItemList.add(String.format(getResources().getString(R.string.settings_time_item), mTimeList.get(i)));
		}
		// With nothing saved the index defaults to 1, so the time row starts at the label built
		// from "3"; the size default of 3 below picks "500". The same defaults appear in
		// SettingSelectAdapter and the dialog listener and must agree.
		mTimeIndex = PreferencesUtil.getPreferences(this, "JUNK_NOTIFICATION_TIME", 1);
		
		mSizeItemList = new ArrayList<String>();
		for(int i = 0; i < mSizeList.size(); i++){
			mSizeItemList.add(String.format(getResources().getString(R.string.settings_sizes_item), mSizeList.get(i)));
		}
		mSizeIndex = PreferencesUtil.getPreferences(this, "JUNK_NOTIFICATION_SIZE", 3);
		
		ListView notificationLv = (ListView) findViewById(R.id.junk_notification_lv);
		mList = getData();
		mAdapter = new GeneralAdapter(this, mList);
		notificationLv.setAdapter(mAdapter);
		notificationLv.setOnItemClickListener(mItemClickListener);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Only the indexes are refreshed here; the row text changes only through the dialog
		// listener.
		mTimeIndex = PreferencesUtil.getPreferences(this, "JUNK_NOTIFICATION_TIME", 1);
		mSizeIndex = PreferencesUtil.getPreferences(this, "JUNK_NOTIFICATION_SIZE", 3);
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GeneralRecord record = mList.get(position);
			if (record == null){
				return;
			}
			// Rows are told apart by their title string resource; rows whose title matches neither
			// case, including spacers and lines, fall through and do nothing.
			switch (record.getTitle()) {
			case R.string.settings_sizes:
				SettingSelectDialog selectDialog =  new SettingSelectDialog(
						JunkNotificationActivity.this,
						SettingSelectType.TYPE_SIZE,
						getResources().getString(R.string.settings_sizes), 
						mSizeItemList);
		        selectDialog.setListener(mDialogClickListener);
				// Skipped when the activity is finishing, so a late tap does not open a dialog
				// over a closing screen.
				if(!isFinishing()){
					selectDialog.show();
				}
				break;
			case R.string.settings_time:
				selectDialog =  new SettingSelectDialog(
						JunkNotificationActivity.this,
						SettingSelectType.TYPE_TIME,
						getResources().getString(R.string.settings_time), 
						mTimeItemList);
		        selectDialog.setListener(mDialogClickListener);
				if(!isFinishing()){
					selectDialog.show();
				}
				break;
			}

		}
	};
	
	// Refreshes the time (row 4) and size (row 6) values after a selection
	private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both indexes are read back whichever dialog closed and whatever which holds, so one
			// listener serves the time and size dialogs alike.
			mTimeIndex = PreferencesUtil.getPreferences(JunkNotificationActivity.this, "JUNK_NOTIFICATION_TIME", 1);
			mList.get(4).setValueString(mTimeItemList.get(mTimeIndex));
			
			mSizeIndex = PreferencesUtil.getPreferences(JunkNotificationActivity.this, "JUNK_NOTIFICATION_SIZE", 3);
			mList.get(6).setValueString(mSizeItemList.get(mSizeIndex));
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Row order is relied on by the dialog listener: index 4 is the time row and index 6 the size
	 * row, with 5, 7 and 9 holding lines. Inserting or removing a row before index 6 shifts these
	 * positions and makes the listener update the wrong rows.
	 */
	private List<GeneralRecord> getData(){
		List<GeneralRecord> list = new ArrayList<GeneralRecord>();
		
		list.add(new GeneralRecord(ListItemType.TYPE_0));
		list.add(new GeneralRecord(ListItemType.TYPE_6,
				0,
				R.string.settings_notification,
				0,
				0,
				false,
				null));
		
		list.add(new GeneralRecord(ListItemType.TYPE_0));
		list.add(new GeneralRecord(ListItemType.TYPE_4,
				0,
				R.string.settings_notification,
				0,
				0,
				false,
				null));

		list.add(new GeneralRecord(ListItemType.TYPE_5).setTitle(R.string.settings_time)
				.setDesc(R.string.settings_time_desc)
				.setValueString(mTimeItemList.get(mTimeIndex))
				.setSelect(R.mipmap.settings_tips));
		list.add(new GeneralRecord(ListItemType.TYPE_LINE1));
		list.add(new GeneralRecord(ListItemType.TYPE_5).setTitle(R.string.settings_sizes)
				.setDesc(R.string.settings_sizes_desc)
				.setValueString(mSizeItemList.get(mSizeIndex))
				.setSelect(R.mipmap.settings_tips));
		list.add(new GeneralRecord(ListItemType.TYPE_LINE1));
		list.add(new GeneralRecord(ListItemType.TYPE_6,
				0,
				R.string.settings_low_space,
				R.string.settings_low_space_desc,
				0,
				false,
				null));
		list.add(new GeneralRecord(ListItemType.TYPE_LINE2));
		
		return list;
	}
}
