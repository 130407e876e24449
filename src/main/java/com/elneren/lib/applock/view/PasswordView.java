/*
 * Base pattern-entry view: it inflates a PatternView, centers it, and narrows it with horizontal
 * padding taken from a widthPercent attribute. It relays pattern start and detection events to an
 * OnPatternListener. It also colors the path and dots from a built-in theme or from an APK theme.
 * Both constructors call initView and then initEvent, so subclass overrides of initEvent run
 * during construction. Stored passwords are written by savePassword and read by the lock and login
 * subclasses.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;
import com.elneren.lib.applock.R;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.data.AppLockThemeStore;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.theme.ApkTheme;

import java.util.ArrayList;

public class PasswordView extends BaseView implements PatternView.OnPatternDetectedListener {
	private static final String TAG = "CreatePasswordView";
	public static final String KEY_EXTRA_PASSWORD = "EXTRA_PASSWORD";

	/**
	 * Reset to empty by setInit.
	 */
	protected String mPassword = "";
	public static final int PASSWORD_MIN_LENGTH = 4;

	/**
	 * Error codes passed to OnPatternListener.onPatternError.
	 */
	public static final int ERROR_TYPE_MIN_LENGTH = 1;
	public static final int ERROR_TYPE_NOT_MATCH = 2;
	public static final int ERROR_TYPE_PASSWD_ERROR = 3;

	protected PatternView mPatternView;
	protected OnPatternListener mOnPatternListener;
	/**
	 * Fraction of the measured width the pattern may use; 1 means no side padding.
	 */
	private float mWidthPercent = 1f;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ApplockPatternView);
		// If the attribute cannot be read, the default of 1 is kept.
		try {
			mWidthPercent = a.getFloat(R.styleable.ApplockPatternView_widthPercent, 1);
		} catch (Exception e) {
		}
		a.recycle();
		// initView must come first because initEvent attaches listeners to mPatternView.
		initView();
		initEvent();
	}

	public PasswordView(Context context) {
		super(context);
		initView();
		initEvent();
	}

	/**
	 * Callbacks for the owner: start of drawing, any finished pattern, and the success or error
	 * outcomes reported by subclasses.
	 */
	public interface OnPatternListener {

		public void onPatternStart();

		public void onPatternFinish(String pattern, int patternSize);

		public void onPatternError(int errorType);

		public void onPatternSuccess(String pattern);
	}

	/**
	 * Clears both the cached password and the grid drawn on screen.
	 */
	public void setInit() {
		mPassword = "";
		mPatternView.clearPattern();
	}

	protected void initView() {
		// Inflated with no parent, so the layout root itself is the PatternView, and its layout
		// params are supplied at addView.
		mPatternView = (PatternView) (LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_password, null));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mPatternView, p);
	}

	protected void initEvent() {
		mPatternView.setOnPatternDetectedListener(this);
		mPatternView.setOnPatternStartListener(new PatternView.OnPatternStartListener() {

			@Override
			public void onPatternStart() {
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, a width of 1000 with a widthPercent of 0.5 gives 500 / 2 = 250 px of
		// padding on each side. The padding is set after super.onMeasure, so it shapes the
		// following layout pass.
		int msWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int msHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Horizontal padding shrinks the pattern to mWidthPercent of the width
		int padding = (int) (msWidth * (1 - mWidthPercent)) / 2;
		setPadding(padding, 0, padding, 0);
	}

	@Override
	public void onPatternDetected(String pattern, int patternSize, ArrayList<Cell> cells) {
		// Clears the grid before forwarding the pattern and its size to the listener.
		mPatternView.clearPattern();
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternFinish(pattern, patternSize);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/**
	 * Saves the pattern string under the password key; LockView and LoginView compare drawn
	 * patterns with this value.
	 */
	public static void savePassword(Context context, String pattern) {
		SettingShare share = new SettingShare(context);
		share.setString(SettingShare.KEY_PASSOWRD, pattern);
	}

	/**
	 * With isLocalTheme true, the condition below is always true, so theme0 is applied whatever
	 * theme is saved. With it false, an enabled APK theme wins, and otherwise the saved theme is
	 * used, falling back to theme0 when none is saved.
	 */
	public void initTheme(boolean isLocalTheme) {
		Context context = getContext();
		SettingShare share = new SettingShare(context);
		if (isLocalTheme) {
			AppLockThemeModel theme = share.getTheme();
			if (theme == null || isLocalTheme)
				theme = AppLockThemeStore.mTheme.get("theme0");
			mPatternView.setPathColor(getResources().getColor(theme.mPathColor));
			mPatternView.setDefaultBitmap(theme.mDotResource);
			mPatternView.setSelectedBitmap(theme.mDotPressResource);
		} else {
			ApkTheme apkTheme = new ApkTheme(context);
			if (apkTheme.isUseApkTheme()) {
				mPatternView.setPathColor(apkTheme.getPathColor());
				mPatternView.setDefaultBitmap(apkTheme.getBitmapPattern());
				mPatternView.setSelectedBitmap(apkTheme.getBitmapPatternSelected());
			} else {
				AppLockThemeModel theme = share.getTheme();
				if (theme == null || isLocalTheme)
					theme = AppLockThemeStore.mTheme.get("theme0");
				mPatternView.setPathColor(getResources().getColor(theme.mPathColor));
				mPatternView.setDefaultBitmap(theme.mDotResource);
				mPatternView.setSelectedBitmap(theme.mDotPressResource);
			}
		}
	}

	/**
	 * A null key or one missing from AppLockThemeStore falls back to theme0.
	 */
	public void setLocalTheme(String themeKey) {
		AppLockThemeModel themeModel = null;
		if (themeKey != null && AppLockThemeStore.mTheme.containsKey(themeKey)) {
			themeModel = AppLockThemeStore.mTheme.get(themeKey);
		} else {
			themeModel = AppLockThemeStore.mTheme.get("theme0");
		}
		mPatternView.setPathColor(getResources().getColor(themeModel.mPathColor));
		mPatternView.setDefaultBitmap(themeModel.mDotResource);
		mPatternView.setSelectedBitmap(themeModel.mDotPressResource);
	}

	/**
	 * An enabled APK theme takes precedence; otherwise the theme is resolved like setLocalTheme,
	 * with theme0 as the fallback.
	 */
	public void setTheme(String themeKey) {
		Context context = getContext();
		ApkTheme apkTheme = new ApkTheme(context);
		if (apkTheme.isUseApkTheme()) {
			mPatternView.setPathColor(apkTheme.getPathColor());
			mPatternView.setDefaultBitmap(apkTheme.getBitmapPattern());
			mPatternView.setSelectedBitmap(apkTheme.getBitmapPatternSelected());
		} else {
			AppLockThemeModel themeModel = null;
			if (themeKey != null && AppLockThemeStore.mTheme.containsKey(themeKey)) {
				themeModel = AppLockThemeStore.mTheme.get(themeKey);
			} else {
				themeModel = AppLockThemeStore.mTheme.get("theme0");
			}
			mPatternView.setPathColor(getResources().getColor(themeModel.mPathColor));
			mPatternView.setDefaultBitmap(themeModel.mDotResource);
			mPatternView.setSelectedBitmap(themeModel.mDotPressResource);
		}
	}
}
