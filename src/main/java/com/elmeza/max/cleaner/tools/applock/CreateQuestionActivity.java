/*
 * Collects a security question through CreateQuestionView and works in one of two modes, chosen by
 * the int extra "CreateQuestionActivity". When that extra equals SettingActivity.ACTIVTIY_TAG, the
 * screen only edits the question. Leaving it by back or by saving resets the "APPLOCK_LOCK"
 * preference to false, so SettingActivity's resume check keeps the settings screen open. Any other
 * value, including the default 0, means first-time setup. In that case a successful save also
 * stores the password and locked package names passed in the extras, calls SettingShare.login(),
 * and sets RESULT_CODE before finishing.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.applock.config.LockAppShare;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.view.CreateQuestionView;
import com.elneren.lib.applock.view.PasswordView;
import com.elneren.lib.applock.view.QuestionView;

public class CreateQuestionActivity extends BaseActivity implements QuestionView.OnSaveClickListener {
    private final static String TAG = "CreateQuestionActivity";

    /**
     * Password and locked package names from the caller; filled only in setup mode, and read only
     * in setup mode by onSuccess.
     */
    private String mPassword;
    private String[] lockedApp;
    /**
     * Cached mode extra; 0 when the extra is missing, which counts as setup mode.
     */
    private int from;

    /**
     * Returned to the caller (100) only when setup mode saves successfully.
     */
    public static final int RESULT_CODE = 100; // success finish

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_applock_activity_create_question);

        Intent i = getIntent();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.button_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In settings mode, clearing the flag that SettingActivity.onPause set stops
                // SettingActivity.onResume from finishing when this screen closes.
                if (getIntent().getIntExtra("CreateQuestionActivity", 0) == SettingActivity.ACTIVTIY_TAG)
                    PreferencesUtil.setPreferences(CreateQuestionActivity.this, "APPLOCK_LOCK", false);
                finish();
            }
        });

        CreateQuestionView questionView = (CreateQuestionView) findViewById(R.id.question_view);
        questionView.setOnSaveClickListener(this);

        from = i.getIntExtra("CreateQuestionActivity", 0);
        if (from != SettingActivity.ACTIVTIY_TAG) {
            mPassword = i.getStringExtra(PasswordView.KEY_EXTRA_PASSWORD);
            lockedApp = getIntent().getStringArrayExtra("lockedAppName");
        }
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getResources().getString(R.string.applock_question_title));
    }

    @Override
    public void onSuccess() {
        // Setup path: persist the password, lock the chosen packages, then mark the user logged
        // in, all before the result is set.
        if (from != SettingActivity.ACTIVTIY_TAG) {
            PasswordView.savePassword(this, mPassword);

            LockAppShare lockAppShare = new LockAppShare(this);
            lockAppShare.lockPackageNames(lockedApp);

            SettingShare settingShare = new SettingShare(this);
            settingShare.login(); //save to SP

            Intent intent = new Intent(this, CreatePasswordActivity.class);
            // The caller receives RESULT_CODE 100 together with an intent naming
            // CreatePasswordActivity.
            setResult(RESULT_CODE, intent);
        } else {
            // Settings mode stores nothing extra here; it only clears the flag so the settings
            // screen survives its next onResume.
            PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);
        }

        finish();
    }

    @Override
    public void onError(int retryCount) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back in settings mode gets the same flag reset as the back button; super still
        // handles the key normally.
        if (getIntent().getIntExtra("CreateQuestionActivity", 0) == SettingActivity.ACTIVTIY_TAG && keyCode == KeyEvent.KEYCODE_BACK) {
            PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In settings mode, leaving this screen for any reason closes it, so an unfinished
        // question edit is dropped.
        if (getIntent().getIntExtra("CreateQuestionActivity", 0) == SettingActivity.ACTIVTIY_TAG) {
            finish();
        }
    }
}
