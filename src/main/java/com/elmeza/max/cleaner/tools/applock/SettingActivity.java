/*
 * App lock settings screen. An on/off switch is stored under SettingShare.KEY_SWIFT (default on)
 * and sent to the lock service; while it is off, the password and question entries are grayed and
 * unclickable. A popup picks pattern or PIN and opens CreatePasswordActivity, and the question
 * entry opens CreateQuestionActivity, both tagged with ACTIVTIY_TAG. The "APPLOCK_LOCK" preference
 * is cleared in onCreate, set in onPause and checked in onResume, so the screen closes on return
 * unless a child screen cleared the flag. Both back paths call SettingShare.login() before
 * leaving.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;

/**
 * Description：Setting Activity
 */
public class SettingActivity extends BaseActivity {

    /**
     * Value 23, put in child intents so CreatePasswordActivity and CreateQuestionActivity run in
     * edit-from-settings mode.
     */
    public final static int ACTIVTIY_TAG = 23;

    /**
     * Sent as the "TYPE" extra to choose which kind of password CreatePasswordActivity creates.
     */
    public final static int DIGITAL_PASSWORD = 1001;

    public final static int PATTERN_PASSWORD = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_applock_activity_setting);
        // Cleared at creation so the first onResume does not finish a freshly opened screen.
        PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.title_settings));

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.button_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging in before finishing matches what hardware back does in onKeyDown.
                SettingShare settingShare = new SettingShare(SettingActivity.this);
                settingShare.login();
                finish();
            }
        });

        final LinearLayout layoutPassward = (LinearLayout) findViewById(R.id.applock_password_layout);
        final TextView textPassward = (TextView) findViewById(R.id.applock_password);
        final TextView textQuestion = (TextView) findViewById(R.id.applock_question);
        final SettingShare settingShare = new SettingShare(this);

        final ImageView onOff = (ImageView) findViewById(R.id.applock_on_off);
        onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the key unset, the default true means the first tap turns the lock off.
                if (settingShare.getBoolean(SettingShare.KEY_SWIFT, true)) {
                    onOff.setBackgroundResource(R.mipmap.settings_btn_off);
                    settingShare.setBoolean(SettingShare.KEY_SWIFT, false);

                    // Notify lock service that the switch is off
                    settingShare.transferToLockService(MessageProtocol.ACTION_VALUE_SWIFT, false);

                    // While off, the password and question rows are both unclickable and gray
                    // (#949494). Turning it on restores black and clickability.
                    layoutPassward.setClickable(false);
                    textPassward.setTextColor(Color.parseColor("#949494"));
                    textQuestion.setClickable(false);
                    textQuestion.setTextColor(Color.parseColor("#949494"));

                } else {
                    onOff.setBackgroundResource(R.mipmap.settings_btn_on);
                    settingShare.setBoolean(SettingShare.KEY_SWIFT, true);

                    // Notify lock service that the switch is on
                    settingShare.transferToLockService(MessageProtocol.ACTION_VALUE_SWIFT, true);

                    layoutPassward.setClickable(true);
                    textPassward.setTextColor(Color.parseColor("#000000"));
                    textQuestion.setClickable(true);
                    textQuestion.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        final PopupMenu popupMenuPossword = new PopupMenu(this, textPassward);
        Menu menu = popupMenuPossword.getMenu();
        menu.add(0, 0, 0, getString(R.string.applock_type_img));
        menu.add(0, 1, 1, getString(R.string.applock_type_digital));
        popupMenuPossword.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 0 creates a pattern password and id 1 a PIN.
                switch (item.getItemId()) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, CreatePasswordActivity.class);
                        intent.putExtra("CreatePasswordActivity", ACTIVTIY_TAG);
                        intent.putExtra("TYPE", PATTERN_PASSWORD);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent();
                        intent1.setClass(SettingActivity.this, CreatePasswordActivity.class);
                        intent1.putExtra("CreatePasswordActivity", ACTIVTIY_TAG);
                        intent1.putExtra("TYPE", DIGITAL_PASSWORD);
                        startActivity(intent1);
                        break;
                }
                return false;
            }
        });
        layoutPassward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuPossword.show();
            }
        });

        // The question screen gets the tag only, so it edits the question without saving a
        // password.
        textQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, CreateQuestionActivity.class);
                intent.putExtra("CreateQuestionActivity", ACTIVTIY_TAG);
                startActivity(intent);
            }
        });

        // Set appearance
        if (settingShare.getBoolean(SettingShare.KEY_SWIFT, true)) {
            onOff.setBackgroundResource(R.mipmap.settings_btn_on);
            layoutPassward.setClickable(true);
            textPassward.setTextColor(Color.parseColor("#000000"));
            textQuestion.setClickable(true);
            textQuestion.setTextColor(Color.parseColor("#000000"));
        } else {
            onOff.setBackgroundResource(R.mipmap.settings_btn_off);
            layoutPassward.setClickable(false);
            textPassward.setTextColor(Color.parseColor("#949494"));
            textQuestion.setClickable(false);
            textQuestion.setTextColor(Color.parseColor("#949494"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here means the screen was paused and no child cleared the flag, for example after a
        // trip to the home screen, so the screen closes instead of reappearing.
        if (PreferencesUtil.getPreferences(this,"APPLOCK_LOCK",false)){
            finish();
        }

        TextView type = (TextView) findViewById(R.id.applock_type);
        // Refreshed on every resume so the label reflects a type just changed through
        // CreatePasswordActivity.
        if (PreferencesUtil.getPreferences(this, "LOCK_TYPE", "LOCK_IMG").equals("LOCK_IMG")) {
            type.setText(getResources().getString(R.string.applock_type_img));
        } else {
            type.setText(getResources().getString(R.string.applock_type_digital));
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so any pause marks the screen for closing unless a child screen
        // resets the flag.
        PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", true);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // when press back,requested to lock
            SettingShare settingShare = new SettingShare(this);
            settingShare.login();
        }
        return super.onKeyDown(keyCode, event);
    }
}
