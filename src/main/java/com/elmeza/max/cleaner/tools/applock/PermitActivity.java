/*
 * Explains the usage permission the app lock needs and sends the user to grant it. The permit
 * button calls SettingUtil.permitPackageUsage with AppLockActivity and then closes, while the back
 * button closes without asking.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elneren.lib.applock.helper.SettingUtil;

public class PermitActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.tools_applock_activity_permit);

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.permin_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil settingUtil = new SettingUtil(PermitActivity.this);
                // AppLockActivity is passed as the class tied to the permission request, and this
                // screen finishes right after asking.
                settingUtil.permitPackageUsage(AppLockActivity.class);
                finish();
            }
        });
    }
}
