/*
 * Lock screen shown over a protected app. It replaces the base detection handling with a check of
 * the drawn pattern against the stored password. On a match it notifies the listener and starts
 * AppLockService with an unlock action for the package given through releasePackage. On a mismatch
 * it shakes the grid and reports a password error.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.eftimoff.patternview.PatternView;
import com.eftimoff.patternview.cells.Cell;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.service.AppLockService;

import java.util.ArrayList;

public class LockView extends PasswordView {
	private String mPackageName;

	/**
	 * Must be called before a correct pattern is drawn; otherwise the unlock request carries a
	 * null package name.
	 */
	public void releasePackage(String packageName) {
		mPackageName = packageName;
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This override runs from the PasswordView constructor, so it takes effect before any LockView
	 * constructor body.
	 */
	@Override
	protected void initEvent() {
		mPatternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {

			@Override
			public void onPatternDetected(String pattern, int patternSize, ArrayList<Cell> cells) {
				// Clears the grid first, so it resets on both a correct and a wrong pattern.
				mPatternView.clearPattern();
				String passwd = new SettingShare(getContext()).getString(SettingShare.KEY_PASSOWRD);
				if (passwd.equals(pattern)) {
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternSuccess(passwd);
					}
					Context context = getContext();
					Intent it = new Intent();
					it.setClass(context, AppLockService.class);
					// The action key and package name extras tell the service which package to
					// unlock.
					it.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_UNLOCK);
					it.putExtra(MessageProtocol.ACTION_DATA_KEY, mPackageName);
					context.startService(it);
				} else {
					mPatternView.shake();
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternError(ERROR_TYPE_PASSWD_ERROR);
					}
				}
			}
		});
		mPatternView.setOnPatternStartListener(new PatternView.OnPatternStartListener() {

			@Override
			public void onPatternStart() {
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
		});
	}

	public LockView(Context context) {
		super(context);
	}
}
