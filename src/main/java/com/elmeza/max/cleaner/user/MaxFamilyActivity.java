/*
 * Shows a screen of two tiles, each of which launches another app by its package name through
 * MyUtil.launchApp, below a titled header whose back button finishes the activity.
 */
package com.elmeza.max.cleaner.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;

public class MaxFamilyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_max_family);

        TextView titleText = findViewById(R.id.text_title);
        titleText.setText(getResources().getString(R.string.title_family));
        LinearLayout back = findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtil.activityFinish(MaxFamilyActivity.this);
            }
        });

        // The tiles are found by id and only receive click handlers; everything they display comes
        // from the layout.
        findViewById(R.id.show_wall_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What happens when that package is not installed is left to MyUtil.launchApp.
                MyUtil.launchApp(MaxFamilyActivity.this, "com.elmeza.max.batterysaver");
            }
        });

        findViewById(R.id.show_wall_applock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.launchApp(MaxFamilyActivity.this, "com.cleanmaxdev.applock.lockapps");
            }
        });

    }
}
