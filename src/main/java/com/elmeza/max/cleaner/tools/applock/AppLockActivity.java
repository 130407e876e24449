/*
 * Entry screen of the app lock. It picks its layout in onResume rather than onCreate, so the
 * choice is made again each time the screen shows. With a saved password it first demands a login,
 * sending the user to LoginActivity otherwise, and then shows the lock list with theme and
 * settings shortcuts. Without a password it shows the AIAppListView picker, whose button starts
 * password creation. Both layouts then get the shared title and back button, and the lock service
 * is sent its init action.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.helper.SettingUtil;
import com.elneren.lib.applock.service.AppLockService;
import com.elneren.lib.applock.view.AppListView;

public class AppLockActivity extends BaseActivity {
    private static final String TAG = "AppLockActivity";
    private ImageView applock_button;
    private AIAppListView mAIAppListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        SettingShare settingShare = new SettingShare(
                AppLockActivity.this);
        String password = settingShare.getString(SettingShare.KEY_PASSOWRD);
        // A non-empty stored password means setup has already been done; otherwise the picker
        // branch below runs.
        if (!password.equals("")) {
            // Without a login, the activity hands over to LoginActivity and returns early, so the
            // title, back button and service start below are skipped.
            if (!settingShare.isLogin()) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                this.finish();
                return;
            }
            setContentView(R.layout.tools_applock_activity_applock);

            LinearLayout ll = (LinearLayout) findViewById(R.id.app_theme_lock);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AppLockActivity.this, ThemeActivity.class);
                    AppLockActivity.this.startActivity(intent);
                }
            });

            final AppListView appListView = (AppListView) findViewById(R.id.app_list_view);
            appListView.setOnAppListListener(new AppListView.OnAppListListener() {
                @Override
                public void onPermit() {
                    SettingUtil settingUtil = new SettingUtil(AppLockActivity.this);
                    settingUtil.permitPackageUsage(AppLockActivity.class);
                }

                @Override
                public void onCreatePassword() {

                }

                @Override
                public void onItemUnitClick(View arg0, int arg1, long arg2) {

                    AppLockService.setLockActivityClass(LockActivity.class);
                }

                @Override
                public void onLogin() {

                }
            });

            ImageView lockimg = (ImageView) findViewById(R.id.applock_setting);
            lockimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AppLockActivity.this, SettingActivity.class);
                    AppLockActivity.this.startActivity(intent);
                }
            });
        } else if (this.mAIAppListView == null) {
            // The picker is built once, so the apps ticked stay ticked when the screen comes back.
            setContentView(R.layout.tools_applock_activity_start);
            this.mAIAppListView = (AIAppListView) findViewById(R.id.applock_applistview);
            this.applock_button = (ImageView) findViewById(R.id.applock_button);
            this.applock_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the ticked apps at the moment of the tap and opens
                    // CreatePasswordActivity with them.
                    AppLockActivity.this.mAIAppListView.createPassword();
                }
            });
        }

        // Both layouts must contain text_title and button_back. These lookups run after either
        // branch, and also when the picker already exists and no layout is set.
        TextView titleTV = (TextView) findViewById(R.id.text_title);
        titleTV.setText(getResources().getString(R.string.title_applock));
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.button_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLockActivity.this.finish();
            }
        });
        try {
            Intent intent = new Intent(this, AppLockService.class);
            // ACTION_VALUE_INIT is sent to the service every time the screen resumes; a failure to
            // start it is only logged.
            intent.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_INIT);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SettingShare settingShare = new SettingShare(
                AppLockActivity.this);
        // Runs on every pause, including when ThemeActivity or SettingActivity is opened from this
        // screen, so coming back passes through the isLogin check in onResume again.
        settingShare.logout();
    }
}
