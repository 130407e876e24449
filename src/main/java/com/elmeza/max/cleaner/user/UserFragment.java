/*
 * Builds the user tab: a header showing the whole days since first install, with a flower image
 * that changes with that age, followed by rows for family, settings, update, feedback and about.
 * initView runs initData before the adapter is created, because the header view reads mlDiffTime
 * and mlDiffDay when it inflates. Taps are dispatched by each row's string resource id to start an
 * activity, open rating or send feedback.
 */
package com.elmeza.max.cleaner.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseFragment;
import com.elmeza.max.cleaner.max.util.EmailUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elmeza.max.cleaner.user.settings.SettingsActivity;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralInterface;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment {
    private List<GeneralRecord> mList;
    /**
     * Seconds since first install, never negative; picks the header's flower image.
     */
    private long mlDiffTime = 0;
    /**
     * Whole days since first install, shown in the header text.
     */
    private long mlDiffDay = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        initData();

        ListView listView = view.findViewById(R.id.user_fragment_ll);
        mList = getData();
        GeneralAdapter adapter = new GeneralAdapter(getContext(), mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mItemClickListener);
    }

    private void initData() {
        // With no stored value the current time is the default, so the age comes out as zero. The
        // stored string must hold at least 10 digits, or substring throws.
        String strInstallTime = PreferencesUtil.getPreferences(getContext(),
                "ARGS_FIRST_INSTALL_TIME", String.valueOf(System.currentTimeMillis()));
        // the first 10 digits of the millisecond timestamp are the seconds
        long lTime = Long.parseLong(strInstallTime.substring(0, 10));
        // A clock set earlier than the install time gives a negative difference, which is clamped
        // to zero below.
        mlDiffTime = (System.currentTimeMillis() / 1000) - lTime;
        if (mlDiffTime <= 0) {
            mlDiffTime = 0;
        }
        if (mlDiffTime > 0) {
            // Integer division drops partial days; for example, 200000 seconds gives 2 days.
            mlDiffDay = mlDiffTime / (24 * 60 * 60);
        } else {
            mlDiffDay = 0;
        }
    }

    private List<GeneralRecord> getData() {
        List<GeneralRecord> list = new ArrayList<>();
        // The header is a self-drawn row: the adapter calls setView, which formats
        // app_install_days with the day count and renders it as HTML. If inflation throws, null is
        // returned; a failure after inflation still returns the inflated view.
        list.add(new GeneralRecord(ListItemType.TYPE_SELF, new GeneralInterface() {
            @Override
            public View setView(LayoutInflater inflater, ViewGroup parent) {
                View view = null;
                try {
                    view = inflater.inflate(R.layout.user_listview_head, parent, false);
                    ImageView iv = view.findViewById(R.id.user_listview_head_iv);
                    TextView tv = view.findViewById(R.id.user_listview_head_tv);
                    String strDays = String.format(getResources()
                            .getString(R.string.app_install_days), String.valueOf(mlDiffDay));
                    tv.setText(Html.fromHtml(strDays));

                    // Age thresholds in seconds: up to 604800 (7 days) shows flower_01, below
                    // 1209600 (14 days) flower_02, and 14 days or more flower_03.
                    if (mlDiffTime <= (24 * 60 * 60 * 7)) {
                        iv.setImageResource(R.mipmap.flower_01);
                    } else if (mlDiffTime > (24 * 60 * 60 * 7) && mlDiffTime < (24 * 60 * 60 * 14)) {
                        iv.setImageResource(R.mipmap.flower_02);
                    } else {
                        iv.setImageResource(R.mipmap.flower_03);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
            }
        }));
        list.add(new GeneralRecord(ListItemType.TYPE_0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_family, R.string.title_family, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_settings, R.string.title_settings, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_update, R.string.title_update, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_feedback, R.string.title_feedback, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE0));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.menu_about, R.string.title_about, 0, 0, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE2));
        return list;
    }

    /**
     * Switches on the tapped record's title id; rows matching no case do nothing. The update row
     * calls MyUtil.rateApp, the same call the about screen uses for rating.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GeneralRecord record = mList.get(position);
            if (record != null) {
                switch (record.getTitle()) {
                    case R.string.title_family:
                        MyUtil.activityStart(getContext(), new Intent(getContext(), MaxFamilyActivity.class));
                        break;
                    case R.string.title_settings:
                        MyUtil.activityStart(getContext(), new Intent(getContext(), SettingsActivity.class));
                        break;
                    case R.string.title_clean_data:
                        MyUtil.activityStart(getContext(), new Intent(getContext(), SettingsActivity.class));
                        break;
                    case R.string.title_update:
                        MyUtil.rateApp(getContext());
                        break;
                    case R.string.title_feedback:
                        EmailUtil.sendSuggestion(getContext());
                        break;
                    case R.string.title_about:
                        MyUtil.activityStart(getContext(), new Intent(getContext(), AboutActivity.class));
                        break;
                }
            }
        }
    };
}
