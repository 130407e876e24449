/*
 * Shows the tools menu as a list. getLayoutId names the fragment's layout, and initView fills its
 * ListView with the rows from getData through a GeneralAdapter. A single click listener looks up
 * the tapped row in the same list and starts the activity that matches the row's title resource.
 * Section headers, spacers and lines sit in that list too, so click positions line up with what is
 * drawn.
 */
package com.elmeza.max.cleaner.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseFragment;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.tools.applock.AppLockActivity;
import com.elmeza.max.cleaner.tools.appmanager.AppManagerActivity;
import com.elmeza.max.cleaner.tools.bigfilecleaner.BigFileActivity;
import com.elmeza.max.cleaner.tools.callblocking.CallListActivity;
import com.elmeza.max.cleaner.tools.duplicatefiles.DuplicateFileActivity;
import com.elmeza.max.cleaner.tools.gamebooster.GameBoostActivity;
import com.elmeza.max.cleaner.tools.photocleaner.PhotoCleanerActivity;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisActivity;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools Fragment.
 */
public class ToolsFragment extends BaseFragment {
    /**
     * The adapter and the click listener share this list; initView must assign it before any click
     * can arrive, because the listener indexes it by position.
     */
    private List<GeneralRecord> mList;

    @Override
    protected int getLayoutId() {
        return R.layout.tools_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mList = getData();
        ListView toolsLV = (ListView) view.findViewById(R.id.tools_fragment_ll);
        // The adapter receives the very list the listener reads, so a changed order in getData
        // changes both display and dispatch together.
        toolsLV.setAdapter(new GeneralAdapter(getContext(), mList));
        toolsLV.setOnItemClickListener(mItemClickListener);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
            Intent intent;
            // Position maps straight into mList, since headers and lines are entries in that same
            // list.
            GeneralRecord item = mList.get(position);
            if (item != null) {
                // Matching uses the title string resource, not the icon, because some rows share
                // an icon. Headers and any row whose title matches no case fall through and do
                // nothing.
                switch (item.getTitle()) {
                    case R.string.title_game_booster:
                        intent = new Intent(getContext(), GameBoostActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_call_blocking:
                        intent = new Intent(getContext(), CallListActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_applock:
                        intent = new Intent(getContext(), AppLockActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_photo_cleaner:
                        intent = new Intent(getContext(), PhotoCleanerActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    // Opens the plain NotificationToggleActivity screen.
                    case R.string.title_notification_toggle:
                        intent = new Intent(getContext(), NotificationToggleActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_storage_analyzer:
                        intent = new Intent(getContext(), SpaceAnalysisActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_big_file_clean:
                        intent = new Intent(getContext(), BigFileActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    // Opens the device information screen.
                    case R.string.title_device_info:
                        intent = new Intent(getContext(), DeviceInfoActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_duplicate_files:
                        intent = new Intent(getContext(), DuplicateFileActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                    case R.string.title_app_manager:
                        intent = new Intent(getContext(), AppManagerActivity.class);
                        MyUtil.activityStart(getContext(), intent);
                        break;
                }
            }
        }
    };

    /**
     * Rows in display order, with a line row between entries within a section and a spacer before
     * each header.
     */
    private List<GeneralRecord> getData() {
        List<GeneralRecord> list = new ArrayList<>();
        list.add(new GeneralRecord(ListItemType.TYPE_0));

        // === 清理去更多
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.title_clean_more, 0, 0, false, null));
        // Each tool row carries an icon and a title resource; the title must also appear as a case
        // in the click listener, or tapping the row does nothing.
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_app_manager, R.string.title_app_manager, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_disk, R.string.title_storage_analyzer, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_clean_big_file, R.string.title_big_file_clean, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_photo_cleaner, R.string.title_photo_cleaner, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_game_booster, R.string.title_game_booster, 0, 0, false, null));

        list.add(new GeneralRecord(ListItemType.TYPE_0));

        // === 有用的快捷功能
        list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.title_useful_shortcuts, 0, 0, false, null));
        // Device info is the first entry of the shortcuts section and is followed by a line row
        // like the others.
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_device_info, R.string.title_device_info, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));

        // Shares the big-file icon with the big file row; only its title resource tells the two
        // apart when clicked.
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_clean_big_file, R.string.title_duplicate_files, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_call_blocking, R.string.title_call_blocking, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_applock, R.string.title_applock, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_notification_toggle, R.string.title_notification_toggle, 0, 0, false, null));
        // The list ends with this line row instead of a spacer.
        list.add(new GeneralRecord(ListItemType.TYPE_LINE2));
        return list;
    }
}
