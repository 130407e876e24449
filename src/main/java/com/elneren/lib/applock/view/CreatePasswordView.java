/*
 * Runs two-step pattern creation: the first pattern of at least PASSWORD_MIN_LENGTH cells is held
 * in mPassword, and the next pattern must match it.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class CreatePasswordView extends PasswordView {
	private static final String TAG = "CreatePasswordView";

	public CreatePasswordView(Context context) {
		super(context);
	}

	public CreatePasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPatternDetected(String pattern, int length, ArrayList<Cell> cell) {
		super.onPatternDetected(pattern, length, cell);
		if (mPassword == "") {
			// A first pattern that is too short is rejected without being stored, so the next draw
			// is again treated as a first entry.
			if (length >= PASSWORD_MIN_LENGTH) {
				mPassword = pattern;
			} else {
				mPatternView.shake();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternError(ERROR_TYPE_MIN_LENGTH);
				}
			}
		} else {
			if (mPassword.equals(pattern)) {
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternSuccess(pattern);
				}
			} else {
				mPatternView.shake();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternError(ERROR_TYPE_NOT_MATCH);
				}
			}
			// Cleared after either outcome, so a mismatch restarts from the first entry.
			mPassword = "";
		}
	}

}
