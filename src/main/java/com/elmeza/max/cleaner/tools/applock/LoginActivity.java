/*
 * Gate in front of the app lock management screen. Depending on the "LOCK_TYPE" preference, it
 * shows either the pattern view or the PIN keypad with a matching hint. Either view reports to
 * this activity, and a correct entry starts AppLockActivity and closes the login. Three
 * consecutive failures across both input types pop open a forgot-password menu, which leads to
 * ConfirmQuestionActivity. Unlike the lock screen, the views are set up once in onCreate and
 * themed with initTheme(true).
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.applock.view.DigitalPasswordView;
import com.elneren.lib.applock.view.LoginView;
import com.elneren.lib.applock.view.PasswordView;

/**
 * Description：Login Activity
 */
public class LoginActivity extends BaseActivity implements PasswordView.OnPatternListener, DigitalPasswordView.OnDigitalLoginListener {

    private PopupMenu popupMenu;
    /**
     * Counts failures from both input types together; it is never reset while the activity lives.
     */
    private int mFailCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_applock_activity_login);

        // Both views are themed and wired even though only one is made visible below.
        LoginView patternView = (LoginView) findViewById(R.id.pattern_view);
        patternView.initTheme(true);
        patternView.setOnPatternListener(this);

        final DigitalPasswordView loginViewPIN = (DigitalPasswordView) findViewById(R.id.digital_view_login);
        loginViewPIN.initTheme(true);
        TextView delete = (TextView) findViewById(R.id.digital_view_login_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViewPIN.clearOneNumber();
            }
        });


        TextView hint = (TextView) findViewById(R.id.login_hint);
        LinearLayout loginViewPINParent = (LinearLayout) findViewById(R.id.digital_view_login_parent);
        loginViewPIN.setOnDigitalLoginListener(this);

        // With no stored "LOCK_TYPE", the default "LOCK_IMG" picks the pattern view; any other
        // value picks the PIN keypad.
        if (PreferencesUtil.getPreferences(this, "LOCK_TYPE", "LOCK_IMG").equals("LOCK_IMG")) {
            loginViewPINParent.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            hint.setText(getResources().getString(R.string.applock_password_pattern));
            patternView.setInit();
        } else {
            patternView.setVisibility(View.GONE);
            loginViewPINParent.setVisibility(View.VISIBLE);
            hint.setText(getResources().getString(R.string.applock_password_digital));
            loginViewPIN.setInit();
        }

        ImageView more = (ImageView) findViewById(R.id.applock_more);
        popupMenu = new PopupMenu(this, more);
        // Item id 0 is the only entry and matches the check in the listener.
        popupMenu.getMenu().add(0, 0, 0, getString(R.string.applock_forgot_password));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, ConfirmQuestionActivity.class);
                    startActivity(intent);
                }
                // Returns false after starting the question check, so the menu click is not
                // reported as consumed.
                return false;
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternFinish(String password, int useTime) {

    }

    @Override
    public void onPatternSuccess(String password) {
        // Finishing after starting AppLockActivity removes the login from the back stack, so back
        // from the manager does not return here.
        Intent intent = new Intent();
        intent.setClass(this, AppLockActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPatternError(int retryCount) {
        // After three wrong attempts (mFailCount at 2) the forgot-password menu opens once by itself.
        if (mFailCount == 2) popupMenu.show();
        mFailCount++;
    }

    @Override
    public void onLoginSuccess() {
        // A PIN success leads to the same place as a pattern success.
        Intent intent = new Intent();
        intent.setClass(this, AppLockActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginError() {
        // Same shared counter: for example, two pattern errors followed by one PIN error show the
        // menu.
        if (mFailCount == 2) popupMenu.show();
        mFailCount++;
    }
}
