/*
 * Builds the settings screen as one flat list of GeneralRecord rows, drawn by GeneralAdapter.
 * getData lays out the sections in a fixed order, and each section has a blank spacer, a header
 * and its item rows. Switch rows get their starting value from preferences and a listener that
 * writes the new value back under the same key. Taps on other rows are routed by each record's
 * title string resource to the matching screen. onCreate stores a default language before building
 * the list, so the language row has a value to display.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.danger.AvIgnoreActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;
import com.elneren.lib.switchview.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    private ListView mListView = null;
    private List<GeneralRecord> mList = null;
    private GeneralAdapter mAdapter = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_activity_settings);

        TextView titleText = (TextView) this.findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_settings));

        LinearLayout backButton = (LinearLayout) this.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(SettingsActivity.this);
            }
        });

        //Language
        String language = PreferencesUtil.getPreferences(this, "LANGUAGE_SETTINGS", "");
        // This runs before getData because the language row's description reads the same key.
        // Without it, a first launch would show an empty description.
        if (language == null || language.length() == 0) {
            LanguageUtil.saveDefaultLanguage(SettingsActivity.this);
        }

        // The click handler looks up rows by position in mList, so the adapter must be given this
        // same list object.
        mList = getData();
        mListView = (ListView) this.findViewById(R.id.settings_lv);
        mAdapter = new GeneralAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Row order fixes each row's list position. Each section adds a spacer, a header and then
     * items, and a closing TYPE_LINE2 row comes last. The two switch rows read their starting
     * state from preferences, defaulting to on, and carry the listeners that save changes.
     */
    private List<GeneralRecord> getData() {
        List<GeneralRecord> list = new ArrayList<>();
        //antivirus
        {
            list.add(new GeneralRecord(ListItemType.TYPE_0)); //空白行
            //title
            list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.title_antivirus, 0, 0, false, null));
            //real time protection
            list.add(new GeneralRecord(ListItemType.TYPE_6, 0, R.string.settings_antivirus_protection, 0, 0,
                    PreferencesUtil.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true), mAutoAntivirus));
            //scanning list
            list.add(new GeneralRecord(ListItemType.TYPE_3, 0, R.string.title_ignore_list, 0, R.mipmap.settings_tips,
                    false, null));
        }

        //junk files
        {
            // The shortcut and notification rows below have no listener of their own. Their taps
            // are handled by mItemClickListener, which matches on their title resources.
            list.add(new GeneralRecord(ListItemType.TYPE_0)); //空白行
            //title
            list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.title_junk_files, 0, 0, false, null));
            list.add(new GeneralRecord(ListItemType.TYPE_3, 0, R.string.settings_create_shortcut, 0,
                    R.mipmap.settings_tips, false, null));
            list.add(new GeneralRecord(ListItemType.TYPE_3, 0, R.string.title_junk_notification, 0,
                    R.mipmap.settings_tips, false, null));
        }

        //phone boost
        {
            list.add(new GeneralRecord(ListItemType.TYPE_0)); //空白行
            //title
            list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.title_phone_boost, 0, 0, false, null));
            //auto boost
            list.add(new GeneralRecord(ListItemType.TYPE_6, 0, R.string.settings_junk_auto_boost, 0, 0,
                    PreferencesUtil.getPreferences(this, "BOOST_AUTO", true), mAutoBoost));
        }

        //General
        {
            list.add(new GeneralRecord(ListItemType.TYPE_0)); //空白行
            //title
            list.add(new GeneralRecord(ListItemType.TYPE_4, 0, R.string.settings_general, 0, 0, false, null));
            //language
            String language = PreferencesUtil.getPreferences(this, "LANGUAGE_SETTINGS", "");
            // Builder form of the same row kind as above. The description is the raw stored
            // language value, set to a default in onCreate if it was empty.
            list.add(new GeneralRecord(ListItemType.TYPE_3).setTitle(R.string.settings_language)
                    .setDescString(language)
                    .setSelect(R.mipmap.settings_tips)
                    .setSwitchValue(false)
                    .setListener(null));
        }

        //list bottom line
        list.add(new GeneralRecord(ListItemType.TYPE_LINE2));
        // The closing line row is added after every section, so it is always the last position.
        return list;
    }

    /**
     * Dispatches on the tapped record's title resource id rather than on its position. Rows can
     * therefore move in getData without breaking navigation. Spacers, headers, switch rows and the
     * bottom line match no case and do nothing.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GeneralRecord record = mList.get(position);
            // Only rows whose title matches a case start an activity.
            if (record != null){
                switch (record.getTitle()){
                    case R.string.title_junk_notification:{
                        Intent intent = new Intent(SettingsActivity.this, JunkNotificationActivity.class);
                        MyUtil.activityStart(SettingsActivity.this, intent);
                    }break;
                    case R.string.settings_language:{
                        Intent intent = new Intent(SettingsActivity.this, LanguageActivity.class);
                        MyUtil.activityStart(SettingsActivity.this, intent);
                    }break;
                    case R.string.title_ignore_list:{
                        Intent intent = new Intent(SettingsActivity.this, AvIgnoreActivity.class);
                        MyUtil.activityStart(SettingsActivity.this, intent);
                    }break;
                    case R.string.settings_create_shortcut:{
                        Intent intent = new Intent(SettingsActivity.this, CreateShortcutActivity.class);
                        MyUtil.activityStart(SettingsActivity.this, intent);
                    }break;
                }
            }
        }
    };

    private SwitchView.OnSwitchChangedListener mAutoAntivirus = new SwitchView.OnSwitchChangedListener() {
        @Override
        public void onSwitchChange(SwitchView view, boolean check) {
            // Writes the key that getData reads for this row, so a rebuilt screen shows the switch
            // as the user left it.
            PreferencesUtil.setPreferences(SettingsActivity.this, "SETTING_REAL_TIME_PROTECTION", check);
        }
    };

    private SwitchView.OnSwitchChangedListener mAutoBoost = new SwitchView.OnSwitchChangedListener() {
        @Override
        public void onSwitchChange(SwitchView view, boolean check) {
            // Same pairing as the antivirus switch: the key written here is the one getData reads
            // for the auto-boost row.
            PreferencesUtil.setPreferences(SettingsActivity.this, "BOOST_AUTO", check);
        }
    };
}
