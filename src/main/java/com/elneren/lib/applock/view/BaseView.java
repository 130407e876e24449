/*
 * A RelativeLayout that only forwards the two standard constructors; AppListView and
 * DigitalPasswordView extend it.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseView extends RelativeLayout {

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
