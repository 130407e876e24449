/*
 * Lock screen placed in front of a protected app. Every onResume rebuilds the layout from the
 * current intent: the package name shows the app icon, the theme sets the background, and the
 * "LOCK_TYPE" preference chooses between the pattern and PIN views. onResume tells AppLockService
 * the lock screen is up, and onStop tells it the screen is gone. A correct entry releases the
 * package and finishes. Three wrong entries in a row open a forgot-password menu leading to
 * ConfirmQuestionActivity. onPause always finishes the activity, so the screen never lingers in
 * the background.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.applock.config.LockAppShare;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.service.AppLockService;
import com.elneren.lib.applock.theme.ApkTheme;
import com.elneren.lib.applock.view.DigitalPasswordView;
import com.elneren.lib.applock.view.IconView;
import com.elneren.lib.applock.view.LockView;
import com.elneren.lib.applock.view.PasswordView;

/**
 * Description：Lock screen
 */
public class LockActivity extends BaseActivity implements PasswordView.OnPatternListener, DigitalPasswordView.OnDigitalLoginListener {

    private LockView mLockView; // password View
    private IconView mIconView;
    private String mPackageName;
    private PopupMenu popupMenu;
    private LinearLayout linearLayout;
    /**
     * Shared by pattern and PIN failures; it is never reset while this instance lives.
     */
    private int mFailCount = 0;
    private DigitalPasswordView loginViewPIN;
    private LinearLayout loginViewPINParent ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layout and listeners are rebuilt on each resume rather than in onCreate, so a new intent
        // delivered through onNewIntent is read with its latest package name.
        setContentView(R.layout.tools_applock_activity_lock);

        mLockView = (LockView) findViewById(R.id.pattern_view);
        mLockView.setOnPatternListener(this);

        loginViewPIN = (DigitalPasswordView) findViewById(R.id.digital_view_lock);
        loginViewPIN.setOnDigitalLoginListener(this);

        loginViewPINParent = (LinearLayout) findViewById(R.id.digital_view_lock_parent);
        TextView delete = (TextView) findViewById(R.id.digital_view_lock_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViewPIN.clearOneNumber();
            }
        });

        mIconView = (IconView) findViewById(R.id.app_icon);
        linearLayout = (LinearLayout) findViewById(R.id.contain_view_lock);

        // If reading the extra throws, the package name becomes an empty string and the icon view
        // gets that instead.
        try {
            mPackageName = getIntent().getStringExtra(MessageProtocol.ACTION_DATA_KEY);
        } catch (Exception e) {
            mPackageName = "";
            e.printStackTrace();
        }
        mIconView.setPackageName(mPackageName);

        // Set theme
        SettingShare settingShare = new SettingShare(this);
        ApkTheme apkTheme = new ApkTheme(this);
        // An APK theme takes precedence over the saved theme. A null drawable or null model leaves
        // the layout's own background in place.
        if (apkTheme.isUseApkTheme()) {
            Drawable drawable = apkTheme.getThemeBackground();
            if (drawable != null)
                linearLayout.setBackground(drawable);
        } else {
            AppLockThemeModel themeModel = settingShare.getTheme();
            if (themeModel != null)
                linearLayout.setBackgroundResource(themeModel.mBackgroudResource);
        }

        // A missing "LOCK_TYPE" defaults to "LOCK_IMG", so the pattern view shows; any other
        // stored value shows the PIN keypad.
        if (PreferencesUtil.getPreferences(this, "LOCK_TYPE", "LOCK_IMG").equals("LOCK_IMG")) {
            loginViewPINParent.setVisibility(View.GONE);
            mLockView.setVisibility(View.VISIBLE);
            mLockView.setInit();
            mLockView.initTheme(false);
        } else {
            mLockView.setVisibility(View.GONE);
            loginViewPINParent.setVisibility(View.VISIBLE);
            loginViewPIN.setInit();
            loginViewPIN.initTheme(false);
        }

        ImageView more = (ImageView) findViewById(R.id.lock_more);
        popupMenu = new PopupMenu(this, more);
        // Item id 0 is the only entry and is what the click listener checks for.
        popupMenu.getMenu().add(0, 0, 0, getString(R.string.applock_forgot_password));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(LockActivity.this, ConfirmQuestionActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        // About service
        Intent intent = new Intent();
        intent.setClass(this, AppLockService.class);
        // ACTION_VALUE_START with true tells AppLockService that the lock screen is showing; onStop sends
        // the same action with false.
        intent.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_START);
        intent.putExtra(MessageProtocol.ACTION_DATA_KEY, true);
        startService(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the newly requested
        // package.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Intent intent = new Intent();
        intent.setClass(this, AppLockService.class);
        intent.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_START);
        intent.putExtra(MessageProtocol.ACTION_DATA_KEY, false);
        startService(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of the default back handling, and returning true
        // consumes the key so the lock screen is not simply popped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternFinish(String password, int useTime) {

    }

    @Override
    public void onPatternSuccess(String password) {
        // The pattern path only releases the package. The PIN path in onLoginSuccess also unlocks
        // the package in LockAppShare and logs out.
        mLockView.releasePackage(mPackageName);
        finish();
    }

    @Override
    public void onPatternError(int retryCount) {
        // The third consecutive failure (mFailCount goes 0, 1, 2) opens the forgot-password menu;
        // mFailCount keeps counting, so the menu is not shown again.
        if (mFailCount == 2) popupMenu.show();
        mFailCount++;
    }

    @Override
    public void onLoginSuccess() {
        mLockView.releasePackage(mPackageName);
        LockAppShare lockAppShare = new LockAppShare(this);
        lockAppShare.unlockPackageName(mPackageName);
        SettingShare settingShare = new SettingShare(this);
        settingShare.logout();
        finish();
    }

    @Override
    public void onLoginError() {
        // PIN errors share the pattern counter, so mixed failures also reach the third-attempt
        // menu.
        if (mFailCount == 2) popupMenu.show();
        mFailCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The menu may be showing when the screen pauses, so it is dismissed along with finishing.
        finish();
        popupMenu.dismiss();
    }
}
