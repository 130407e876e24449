/*
 * Full-size overlay that shows a permission layout. A touch on it, or a back key event, calls
 * release on a SettingUtil held in a static field shared by every instance. setPermitWindow must
 * store that SettingUtil first, or these events release nothing.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.helper.SettingUtil;

public class PermissionView extends RelativeLayout {
	private ImageView mImageView;
	/**
	 * Static, so the last value set applies to all instances.
	 */
	private static SettingUtil mSettingUtil;

	public static void setPermitWindow(SettingUtil settingUtil) {
		mSettingUtil = settingUtil;
	}

	public PermissionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PermissionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.applock_item_permission, null);
		addView(view, p);
		// Clickable so the overlay consumes taps rather than passing them to views behind it.
		this.setClickable(true);
		// The view is not yet attached here, so getRootView returns this view itself. Returning
		// false lets normal touch handling go on.
		getRootView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mSettingUtil != null) {
					mSettingUtil.release();
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent sees both the down and the up event of a press, so release can run
		// twice for one back press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mSettingUtil != null) {
				mSettingUtil.release();
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
