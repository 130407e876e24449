/*
 * Lets the user pick an app-lock theme: a list view offers themes, tapping one shows a preview in
 * the lock style currently configured, and Apply saves it before leaving. Tapping an external
 * theme package launches that app instead. The lifecycle methods share the "APPLOCK_LOCK"
 * preference: a pause for any reason other than an external theme launch sets it, and resuming
 * with it set closes the page, so coming back from elsewhere goes through lock verification again.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.view.DigitalPasswordView;
import com.elneren.lib.applock.view.PasswordView;
import com.elneren.lib.applock.view.ThemeListView;

public class ThemeActivity extends BaseActivity{
	private ThemeListView mThemeListView;								//主题列表
	private boolean mThemeApkApplyResult;								//跳转到主题apk时为true，返回此页面时不要求密码验证
	private RelativeLayout resView;										//主题预览
	private LinearLayout allView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lock flag is cleared below, before the first onResume runs; a flag left set by an
		// earlier pause would otherwise make that resume finish the page at once.
		setContentView(R.layout.tools_applock_activity_theme);
		
		// 进入页面时清除锁定标记
		PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", false);
		//设置标题
		TextView title = (TextView)findViewById(R.id.text_title);
		title.setText(getResources().getString(R.string.title_themes));
		// 返回
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Both ways out of the page call SettingShare.login() before finishing, and the
                // back key in onKeyDown does the same.
                new SettingShare(ThemeActivity.this).login();
				finish();
			}
		});

		mThemeListView = (ThemeListView)this.findViewById(R.id.theme_view);
		
		final PasswordView passwordView = (PasswordView)this.findViewById(R.id.theme_pattern_view);
		final DigitalPasswordView digitalPasswordView = (DigitalPasswordView)this.findViewById(R.id.theme_digital_view);
		resView = (RelativeLayout)this.findViewById(R.id.res_view);
		allView = (LinearLayout)this.findViewById(R.id.theme_lock_view);
		final ImageView lockView = (ImageView)resView.findViewById(R.id.lock_img_view);
		final TextView apply = (TextView)this.findViewById(R.id.lock_view_apply);
		
		mThemeListView.setOnThemeItemListener(new ThemeListView.OnThemeItemListener() {
			
			@Override
			public void onThemeItemClick(final AppLockThemeModel appLockModel) {
				// The list is swapped for the preview here; Cancel and the back key reverse this
				// pair of visibility changes.
				resView.setVisibility(View.VISIBLE);
				allView.setVisibility(View.GONE);
				lockView.setImageResource(appLockModel.mBackgroudResource);
				
				// 判断应用的是什么锁
				String lockType = PreferencesUtil.getPreferences(ThemeActivity.this, "LOCK_TYPE", "LOCK_IMG");
				// "LOCK_TYPE" defaults to "LOCK_IMG", so with no stored type the pattern view is
				// shown; any other stored value selects the digital view.
				if(lockType.equals("LOCK_IMG")){
					digitalPasswordView.setVisibility(View.GONE);
					passwordView.setVisibility(View.VISIBLE);
					passwordView.setLocalTheme(appLockModel.mKey);
				}else{
					digitalPasswordView.setVisibility(View.VISIBLE);
					passwordView.setVisibility(View.GONE);
					digitalPasswordView.setLocalTheme(appLockModel.mKey);
				}
				
				// The listener is replaced on every item click, so Apply always saves the theme
				// that was previewed last.
				apply.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mThemeListView.saveTheme(appLockModel.mKey);
                        new SettingShare(ThemeActivity.this).login();
						finish();
					}
				});
			}
			
			@Override
			public void onApkItemClick(final String packageName) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
				// Set before leaving so onPause skips setting the lock flag and onResume refreshes
				// the package themes instead of finishing.
				mThemeApkApplyResult = true;
				startActivity(intent);
			}
		});
		
		TextView cancel = (TextView)this.findViewById(R.id.lock_view_cancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resView.setVisibility(View.GONE);
				allView.setVisibility(View.VISIBLE);
			}
		});
		
		mThemeApkApplyResult = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 从设置应用主题返回的，确保此时返回到此页面的时候一定有应用锁的验证
		if(!mThemeApkApplyResult && PreferencesUtil.getPreferences(this, "APPLOCK_LOCK", false)){
			finish();
		}
		
		// 返回此页面，apk主题更新
		if(mThemeApkApplyResult){
			mThemeListView.apkNotifyDataSetChanged();
		}
		
		// Cleared on every resume, so only the pause right after an apk launch is exempted from
		// locking.
		mThemeApkApplyResult = false;
	}

	@Override
	protected void onPause() {
		// 跳转到主题apk时mThemeApkApplyResult为true，不验证密码，返回时直接查看主题
		if(!mThemeApkApplyResult){
			PreferencesUtil.setPreferences(this, "APPLOCK_LOCK", true);
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 从预览返回到列表
			if(allView.getVisibility() == View.GONE){
				resView.setVisibility(View.GONE);
				allView.setVisibility(View.VISIBLE);
				return true;
			}else{
				// 从主题列表返回
                new SettingShare(this).login();
			}
		}
		// At list level the key falls through to the default handling, which finishes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}
}
