/*
 * Offers a settings screen where tapping the clean row adds a home-screen shortcut that opens
 * JunkCleanActivity. The click handler builds the launch intent and hands it to ShortCutUtil with
 * the junk-files title and icon. It then records success in an instance flag, swaps the row icon
 * to the added mark and disables further clicks. onResume reapplies that look from the flag.
 */
package com.elmeza.max.cleaner.user.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.ShortCutUtil;

public class CreateShortcutActivity extends BaseActivity {

	private LinearLayout   mllCleanClick;
	private ImageView      mivCleanSelect;

	/**
	 * Set only after installShortCut returns without throwing; it lives in this instance alone, so
	 * a freshly created screen starts with the row clickable again.
	 */
	private boolean         mIsCreateClean      = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_create_shortcut);

		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(getResources().getString(R.string.settings_create_shortcut));

		LinearLayout llBack = (LinearLayout) findViewById(R.id.button_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtil.activityFinish(CreateShortcutActivity.this);
			}
		});

		mllCleanClick = (LinearLayout) findViewById(R.id.shortcut_item_clean_click);
		mllCleanClick.setOnClickListener(mCleanListener);

		mivCleanSelect = (ImageView) findViewById(R.id.shortcut_item_clean_select);
	}

	private View.OnClickListener mCleanListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any exception from building or installing the shortcut is printed and swallowed,
			// leaving the flag false, the row clickable and no toast shown.
			try {
				ShortCutUtil shortCutUtil = new ShortCutUtil();
				Intent shortcutIntent = new Intent(CreateShortcutActivity.this, JunkCleanActivity.class);
				String appName = getResources().getString(R.string.title_junk_files);
				shortCutUtil.installShortCut(CreateShortcutActivity.this, shortcutIntent, appName, R.mipmap.shortcut_clean_icon);
				mIsCreateClean = true;
				if(mIsCreateClean){
					mivCleanSelect.setImageResource(R.mipmap.btn_item_added);
					mllCleanClick.setClickable(false);
				}
				// The format string takes the junk-files title as its argument, so the toast names
				// the shortcut just created.
				Toast.makeText(CreateShortcutActivity.this, String.format(getResources().getString(R.string.settings_shortcut_create), getResources().getString(R.string.title_junk_files)), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if(mIsCreateClean){
			mivCleanSelect.setImageResource(R.mipmap.btn_item_added);
			mllCleanClick.setClickable(false);
		}
	}
}
