/*
 * Shows an installed app's icon, looked up by package name, in two image views: the icon itself
 * and a background copy of it.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.helper.LogUtil;

public class IconView extends RelativeLayout {

	private ImageView mIconImageView, mIconBackgroudImageView;

	public IconView(Context context) {
		super(context);
		initView();
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.applock_item_icon, null);
		addView(view);
		mIconImageView = (ImageView) findViewById(R.id.lock_icon);
		mIconBackgroudImageView = (ImageView) findViewById(R.id.lock_icon_background);
	}

	public void setPackageName(String packageName) {
		try {
			Drawable icon = getContext().getPackageManager().getApplicationIcon(packageName);
			mIconImageView.setImageDrawable(icon);
			// The background gets its own Drawable from the constant state, so the two views do
			// not share one instance's bounds or state.
			mIconBackgroudImageView.setImageDrawable(icon.getConstantState().newDrawable());
		} catch (Exception e) {
			LogUtil.e("-----------", "---" + e.getMessage());
		}
	}
}
