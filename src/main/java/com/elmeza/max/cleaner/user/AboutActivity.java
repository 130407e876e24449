/*
 * Shows the about screen: three action rows for rating, liking and email separated by line rows,
 * the app version, and underlined privacy-policy and EULA links handed to a viewer through
 * ACTION_VIEW. onCreate builds mList with getData and gives that same list to the adapter, and the
 * click listener reads mList by position, so rows and positions stay aligned. Each action row's
 * string resource id, returned by getTitle, selects what a tap does.
 */
package com.elmeza.max.cleaner.user;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.util.EmailUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elneren.lib.generallistview.GeneralAdapter;
import com.elneren.lib.generallistview.GeneralRecord;
import com.elneren.lib.generallistview.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {
    private GeneralAdapter mAdapter;
    private ListView mListView;
    /**
     * Shared by the adapter and the click listener; a tapped position indexes it directly.
     */
    private List<GeneralRecord> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);

        TextView titleText = findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_about));
        LinearLayout back = findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtil.activityFinish(AboutActivity.this);
            }
        });

        mList = getData();
        mListView = findViewById(R.id.about_lv);
        mAdapter = new GeneralAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        TextView version = findViewById(R.id.about_version);
        // Joins the app_version label and MyUtil.getApkVersion with a single space.
        String strVer = String.format("%s %s",
                getResources().getString(R.string.app_version), MyUtil.getApkVersion(this));
        version.setText(strVer);

        TextView privacyPolicy = findViewById(R.id.about_privacy_policy);
        // setFlags replaces all paint flags, so anti-aliasing has to be switched back on
        // afterwards.
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setAntiAlias(true);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when nothing can handle the link;
                // the catch keeps the tap from crashing the screen.
                try {
                    Uri uri = Uri.parse("https://www.app-policy.example/policy/privacy.html");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView eula = findViewById(R.id.about_eula);
        eula.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eula.getPaint().setAntiAlias(true);
        eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same handling as the privacy link, with the EULA page.
                    Uri uri = Uri.parse("https://www.app-policy.example/policy/eula.html");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it. A row whose
     * title matches none of the cases does nothing when tapped.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GeneralRecord record = mList.get(position);
            if (record != null) {
                switch (record.getTitle()) {
                    case R.string.app_rate_us_on:
                        MyUtil.rateApp(AboutActivity.this);
                        break;
                    case R.string.app_like_us_on:
                        startActivity(Global.FacebookIntent);
                        break;
                    case R.string.app_email_us:
                        EmailUtil.sendSuggestion(AboutActivity.this);
                        break;
                }
            }
        }
    };

    /**
     * Action rows alternate with TYPE_LINE1 separators, six entries in all; each action row's
     * title id is the value the click listener switches on.
     */
    private List<GeneralRecord> getData() {
        List<GeneralRecord> list = new ArrayList<>();
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.about_rate_us, R.string.app_rate_us_on, 0, R.mipmap.settings_tips, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE1));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.about_like_us, R.string.app_like_us_on, 0, R.mipmap.settings_tips, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE1));
        list.add(new GeneralRecord(ListItemType.TYPE_1, R.mipmap.about_email_us, R.string.app_email_us, 0, R.mipmap.settings_tips, false, null));
        list.add(new GeneralRecord(ListItemType.TYPE_LINE1));
        return list;
    }

}
