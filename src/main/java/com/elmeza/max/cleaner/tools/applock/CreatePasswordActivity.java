/*
 * Collects a new pattern or PIN and decides what to do with it by the int extra under TAG. The
 * picker sends no such extra, so from is 0: the user may switch between pattern and PIN, and the
 * confirmed password goes with the locked package list to CreateQuestionActivity. This screen then
 * finishes once that activity returns its result code. From SettingActivity the kind comes from
 * the TYPE extra and the password is saved at once. From ConfirmQuestionActivity the kind comes
 * from the stored LOCK_TYPE preference and the password is also saved at once. The input views
 * call back here, and each callback either updates the hint or moves to the next step.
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
import com.elneren.lib.applock.helper.LogUtil;
import com.elneren.lib.applock.helper.SettingUtil;
import com.elneren.lib.applock.view.CreatePasswordView;
import com.elneren.lib.applock.view.DigitalPasswordView;
import com.elneren.lib.applock.view.PasswordView;

public class CreatePasswordActivity extends BaseActivity implements PasswordView.OnPatternListener, DigitalPasswordView.OnDigitalListener {

    //来源标志
    public final static String TAG = "CreatePasswordActivity";
    /**
     * 0 when no TAG extra is present, which is how the picker opens this screen.
     */
    private int from = 0;
    /**
     * Package names ticked in the picker; null when the intent carries no lockedAppName extra. It
     * is forwarded only in the default flow.
     */
    private String[] lockedApp;

    private CreatePasswordView createPasswordView;
    private DigitalPasswordView createDigitalView;
    private LinearLayout createDigitalViewParent;
    private TextView applock_hint;

    /**
     * Values stored under the LOCK_TYPE preference to remember which kind of password was created.
     */
    public final static String LOCK_IMG = "LOCK_IMG";
    public final static String LOCK_PIN = "LOCK_PIN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_applock_activity_create_password);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.button_back);
        Intent intent = getIntent();
        from = intent.getIntExtra(TAG, 0);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving a reset started from settings writes false to APPLOCK_LOCK; onKeyDown
                // does the same for the hardware back key.
                if (from == SettingActivity.ACTIVTIY_TAG) {
                    PreferencesUtil.setPreferences(CreatePasswordActivity.this, "APPLOCK_LOCK", false);
                }
                CreatePasswordActivity.this.finish();
            }
        });

        createPasswordView = (CreatePasswordView) findViewById(R.id.pattern_view);
        createPasswordView.initTheme(true);
        createDigitalView = (DigitalPasswordView) findViewById(R.id.digital_view);
        createDigitalView.initTheme(true);
        createDigitalViewParent = (LinearLayout) findViewById(R.id.digital_view_parent);

        final TextView typeSwitch = (TextView) findViewById(R.id.applock_switch);
        TextView del = (TextView) findViewById(R.id.digital_view_delete);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDigitalView.clearOneNumber();
            }
        });

        applock_hint = (TextView) findViewById(R.id.applock_hint);

        if (from == SettingActivity.ACTIVTIY_TAG) {
            // Falls back to pattern when the caller gives no TYPE.
            int lockType = intent.getIntExtra("TYPE", SettingActivity.PATTERN_PASSWORD);
            // The caller fixes the kind here, so the switch control is hidden.
            typeSwitch.setVisibility(View.GONE);
            if (lockType == SettingActivity.PATTERN_PASSWORD) {
                applock_hint.setText(getResources().getString(R.string.applock_password_first));
                createDigitalViewParent.setVisibility(View.GONE);
                createPasswordView.setVisibility(View.VISIBLE);
                createPasswordView.setInit();

            } else {
                applock_hint.setText(getResources().getString(R.string.applock_password_first_digital));
                createPasswordView.setVisibility(View.GONE);
                createDigitalViewParent.setVisibility(View.VISIBLE);
                createDigitalView.setInit();

            }
        } else if (from == 0) {
            // The picker flow starts on the pattern view, so LOCK_IMG is recorded up front to
            // match it even if the user never switches.
            PreferencesUtil.setPreferences(CreatePasswordActivity.this, "LOCK_TYPE", LOCK_IMG);
            typeSwitch.setText(getResources().getString(R.string.applock_type_digital));
            typeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both inputs are reset on every switch, so a half-drawn pattern or a partial
                    // PIN does not carry over to the other mode.
                    createPasswordView.setInit();
                    createDigitalView.setInit();
                    // The pattern view's visibility shows the current mode: VISIBLE switches to
                    // PIN and stores LOCK_PIN, GONE switches back and stores LOCK_IMG. This class
                    // only ever sets VISIBLE or GONE on that view, and the INVISIBLE case does
                    // nothing.
                    switch (createPasswordView.getVisibility()) {
                        case View.VISIBLE:
                            createPasswordView.setVisibility(View.GONE);
                            createDigitalViewParent.setVisibility(View.VISIBLE);
                            typeSwitch.setText(getResources().getString(R.string.applock_type_img));
                            PreferencesUtil.setPreferences(CreatePasswordActivity.this, "LOCK_TYPE", LOCK_PIN);
                            applock_hint.setText(getResources().getString(R.string.applock_password_first_digital));
                            break;

                        case View.INVISIBLE:
                            break;

                        case View.GONE:
                            createDigitalViewParent.setVisibility(View.GONE);
                            createPasswordView.setVisibility(View.VISIBLE);
                            typeSwitch.setText(getResources().getString(R.string.applock_type_digital));
                            PreferencesUtil.setPreferences(CreatePasswordActivity.this, "LOCK_TYPE", LOCK_IMG);
                            applock_hint.setText(getResources().getString(R.string.applock_password_first));
                            break;
                    }
                }
            });
        } else {
            // Other sources keep the kind already chosen, read from LOCK_TYPE with pattern as the
            // default, so the new password is of that same kind.
            String lockType = PreferencesUtil.getPreferences(this, "LOCK_TYPE", LOCK_IMG);
            typeSwitch.setVisibility(View.GONE);
            if (lockType.equals(LOCK_IMG)) {
                applock_hint.setText(getResources().getString(R.string.applock_password_first));
                createDigitalViewParent.setVisibility(View.GONE);
                createPasswordView.setVisibility(View.VISIBLE);
                createPasswordView.setInit();

            } else {
                applock_hint.setText(getResources().getString(R.string.applock_password_first_digital));
                createPasswordView.setVisibility(View.GONE);
                createDigitalViewParent.setVisibility(View.VISIBLE);
                createDigitalView.setInit();
            }
        }

        createPasswordView.setOnPatternListener(this);
        createDigitalView.setOnDigitalListener(this);
        lockedApp = getIntent().getStringArrayExtra("lockedAppName");


    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen starts input over, for example after backing out of
        // CreateQuestionActivity without a result.
        createPasswordView.setInit();
        createDigitalView.setInit();
        // Only the picker flow restores the first-entry hint here. The settings and question flows
        // finish in onPause, so they never come back to onResume after leaving.
        if (from == 0) {
            String lockType = PreferencesUtil.getPreferences(this, "LOCK_TYPE", LOCK_IMG);
            if (lockType.equals(LOCK_IMG)) {
                applock_hint.setText(getResources().getString(R.string.applock_password_first));
            } else {
                applock_hint.setText(getResources().getString(R.string.applock_password_first_digital));
            }
        }
    }


    @Override
    public void onPatternError(int error) {
        LogUtil.e(TAG, "--------------onPatternError---------------" + error);
        // Only the too-short and mismatch errors change the hint; any other code is only logged.
        switch (error) {
            case PasswordView.ERROR_TYPE_MIN_LENGTH:
                applock_hint.setText(getResources().getString(R.string.applock_password_len_fail));
                break;

            case PasswordView.ERROR_TYPE_NOT_MATCH:
                applock_hint.setText(getResources().getString(R.string.applock_password_not_match));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPatternStart() {
        LogUtil.e(TAG, "--------------onPatternStart---------------");
    }

    @Override
    public void onPatternSuccess(String password) {
        // default is listed first but still catches only values that match neither case label,
        // including 0 from the picker.
        switch (from) {
            default:
                Intent intent = new Intent(CreatePasswordActivity.this, CreateQuestionActivity.class);
                intent.putExtra(PasswordView.KEY_EXTRA_PASSWORD, password);
                intent.putExtra("lockedAppName", lockedApp);
                // Request code 1; onActivityResult finishes this screen only on
                // CreateQuestionActivity.RESULT_CODE.
                startActivityForResult(intent, 1);
                break;

            case SettingActivity.ACTIVTIY_TAG:
                // Settings flow: save at once, write false to APPLOCK_LOCK and record the pattern
                // kind.
                PasswordView.savePassword(CreatePasswordActivity.this, password);
                PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);
                PreferencesUtil.setPreferences(CreatePasswordActivity.this, "LOCK_TYPE", LOCK_IMG);
                this.finish();
                break;

            case ConfirmQuestionActivity.ACTIVTIY_TAG:
                // Question flow: save only. LOCK_TYPE is left as is, since the kind shown was read
                // from it.
                PasswordView.savePassword(CreatePasswordActivity.this, password);
                CreatePasswordActivity.this.finish();
                break;
        }
        LogUtil.e(TAG, "--------------onPatternSuccess---------------from=" + from);

    }

    //onActivity返回后的处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "--------------onActivityResult---------------");
        // Any other result, such as backing out of the question screen, leaves this screen open
        // for a fresh attempt.
        if (resultCode == CreateQuestionActivity.RESULT_CODE) {
            SettingUtil helper = new SettingUtil(this);
            // Without package usage access, PermitActivity is opened first; this screen finishes
            // either way.
            if (!helper.isOpenPackageUsage()) {
                Intent intent = new Intent();
                intent.setClass(CreatePasswordActivity.this, PermitActivity.class);
                startActivity(intent);
            }
            this.finish();
        }
    }

    @Override
    public void onPatternFinish(String password, int lockType) {
        LogUtil.e(TAG, "--------------onPatternFinish---------------");
        // The first drawing is complete, so the hint switches to the second-entry text.
        applock_hint.setText(getResources().getString(R.string.applock_password_second));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (from == SettingActivity.ACTIVTIY_TAG && keyCode == KeyEvent.KEYCODE_BACK) {
            PreferencesUtil.setPreferences(CreatePasswordActivity.this, "APPLOCK_LOCK", false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The settings and question flows end whenever the screen is left. The picker flow must
        // stay alive to receive the result from CreateQuestionActivity.
        switch (from) {
            case ConfirmQuestionActivity.ACTIVTIY_TAG:
                this.finish();
                break;
            case SettingActivity.ACTIVTIY_TAG:
                this.finish();
        }
    }

    @Override
    public void onCreateDigitalSuccess(String password) {
        // Same routing as onPatternSuccess, except that the settings flow records LOCK_PIN.
        switch (from) {
            default:
                Intent intent = new Intent(CreatePasswordActivity.this, CreateQuestionActivity.class);
                intent.putExtra(PasswordView.KEY_EXTRA_PASSWORD, password);
                intent.putExtra("lockedAppName", lockedApp);
                startActivityForResult(intent, 1);
                break;

            case SettingActivity.ACTIVTIY_TAG:
                PasswordView.savePassword(CreatePasswordActivity.this, password);
                PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);
                PreferencesUtil.setPreferences(CreatePasswordActivity.this, "LOCK_TYPE", LOCK_PIN);
                this.finish();
                break;

            case ConfirmQuestionActivity.ACTIVTIY_TAG:
                PasswordView.savePassword(CreatePasswordActivity.this, password);
                CreatePasswordActivity.this.finish();
                break;
        }

        LogUtil.e(TAG, "--------------onCreateDigitalSuccess---------------");
    }

    @Override
    public void onDigitalFinish(String password) {
        LogUtil.e(TAG, "--------------onDigitalFinish---------------");
        applock_hint.setText(getResources().getString(R.string.applock_password_second_digital));
    }

    @Override
    public void onCreateDigitalError() {
        LogUtil.e(TAG, "--------------onCreateDigitalError---------------");
        // Uses the same mismatch text as a pattern mismatch.
        applock_hint.setText(getResources().getString(R.string.applock_password_not_match));
    }

    @Override
    public void onDigitalAdd(int i) {

    }
}
