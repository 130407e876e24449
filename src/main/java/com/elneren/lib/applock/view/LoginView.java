/*
 * Login screen: the base handling clears the grid and reports onPatternFinish, then the pattern is
 * compared with the stored password. A match marks the session as logged in through
 * SettingShare.login and reports success. A mismatch shakes the grid and reports a password error.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eftimoff.patternview.cells.Cell;
import com.elneren.lib.applock.config.SettingShare;

import java.util.ArrayList;

public class LoginView extends PasswordView {
	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginView(Context context) {
		super(context);
	}

	@Override
	public void onPatternDetected(String pattern, int patternSize, ArrayList<Cell> cells) {
		// Listeners therefore get onPatternFinish before onPatternSuccess or onPatternError.
		super.onPatternDetected(pattern, patternSize, cells);
		SettingShare share = new SettingShare(getContext());
		String passwd = share.getString(SettingShare.KEY_PASSOWRD);
		if (passwd.equals(pattern)) {
			share.login();
			if (mOnPatternListener != null)
				mOnPatternListener.onPatternSuccess(passwd);
		} else {
			mPatternView.shake();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternError(ERROR_TYPE_PASSWD_ERROR);
			}
		}
	}
}
