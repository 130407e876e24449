/*
 * Grid for picking a lock theme. On construction it lists the built-in themes from
 * AppLockThemeStore in key order, marks the saved one or else the first as selected, and hands
 * them to ThemeListAdapter with an empty APK-theme array. A tap on an APK entry notifies the
 * listener if that package is installed; otherwise it offers to install it through a dialog. A tap
 * on a built-in entry reports that model. saveTheme persists the choice and moves the selection
 * mark, and these marks live on the store's shared model objects.
 */
package com.elneren.lib.applock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.adapter.ThemeListAdapter;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.data.AppLockThemeStore;
import com.elneren.lib.applock.helper.LogUtil;
import com.elneren.lib.applock.helper.ToolsHelper;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.module.ThemeApkModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeListView extends BaseView implements AdapterView.OnItemClickListener {
	private GridView mGridView;
	private OnThemeItemListener mOnThemeItemListener;
	private ThemeListAdapter mThemeListAdapter;

	public void setLockType(LockType lockType) {
		this.mLockType = lockType;
	}

	/**
	 * Set through setLockType.
	 */
	private LockType mLockType;

	public enum LockType {
		DIGITAL, PATTERN
	}

	public ThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ThemeListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		Context context = getContext();
		// Inflated without attaching, so it can be added with explicit MATCH_PARENT params.
		View v = LayoutInflater.from(context).inflate(R.layout.applock_layout_themelist, this, false);
		mGridView = (GridView) v.findViewById(R.id.theme_list);
		mGridView.setOnItemClickListener(this);
		addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LogUtil.e("------initView--------", "-----------");
		ArrayList<AppLockThemeModel> list = new ArrayList<AppLockThemeModel>();
		boolean has = false;
		SettingShare share = new SettingShare(context);
		AppLockThemeModel currentTheme = share.getTheme();
		HashMap<String, AppLockThemeModel> theme = AppLockThemeStore.mTheme;
		// Themes are fetched by index, so the map must hold exactly the keys theme0 through
		// theme(size-1); a missing key makes get return null.
		int size = theme.size();
		for (int i = 0; i < size; i++) {
			String key = "theme" + i;
			AppLockThemeModel themeModel = theme.get(key);
			// For example, with four themes and a saved key of theme2, only index 2 is marked and
			// has becomes true.
			if (currentTheme != null && currentTheme.mKey.equals(key)) {
				// These flags are written on the store's own model objects, so other users of the
				// store see them.
				themeModel.mIsSelected = true;
				has = true;
			} else {
				themeModel.mIsSelected = false;
			}
			list.add(themeModel);
		}
		// When no theme is saved, or the saved key is not in the store, the first theme is shown
		// as selected.
		if (!has && list.size() > 0) {
			list.get(0).mIsSelected = true;
		}
		// With no APK themes supplied, the adapter starts with the built-in themes only.
		ThemeApkModel[] array = {};
		mThemeListAdapter = new ThemeListAdapter(context, list, array, share.getThemeKey(), mGridView);
		mGridView.setAdapter(mThemeListAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		LogUtil.e("------onViewAdded--------", "-----------");
	}

	public interface OnThemeItemListener {
		public void onThemeItemClick(AppLockThemeModel mTheme);

		public void onApkItemClick(String packageName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
		// The adapter decides whether a position holds an APK theme or a built-in one.
		if (mThemeListAdapter.isApkTheme(position)) {
			String packageName = ((ThemeApkModel) mGridView.getAdapter().getItem(position)).mPackageName;
			Context context = getContext();
			// An installed package goes straight to the listener; otherwise the user is asked
			// whether to install it.
			if (ToolsHelper.isInstalled(context, packageName)) {
				if (mOnThemeItemListener != null)
					mOnThemeItemListener.onApkItemClick(packageName);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(R.string.applock_theme_dialog_download_message);
				builder.setPositiveButton(R.string.applock_theme_dialog_button_install, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the package to ToolsHelper.startGoogleDetail using the view's
						// context.
						ToolsHelper.startGoogleDetail(context, packageName);
					}
				});
				builder.setNegativeButton(R.string.applock_theme_dialog_button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Does nothing beyond the dialog's default dismissal.
						return;
					}
				});
				builder.show();
			}
		} else {
			AppLockThemeModel model = (AppLockThemeModel) mThemeListAdapter.getItem(position);
			if (mOnThemeItemListener != null)
				mOnThemeItemListener.onThemeItemClick(model);
		}
	}

	/**
	 * Lets the adapter refresh the state of its APK theme entries, for example after a package is
	 * installed.
	 */
	public void apkNotifyDataSetChanged() {
		mThemeListAdapter.updateApkThemeStatus();
	}

	public void setOnThemeItemListener(OnThemeItemListener listener) {
		mOnThemeItemListener = listener;
	}

	/**
	 * Persists the key, then marks only the adapter item whose key matches; an unknown key leaves
	 * every item unmarked. notifyDataSetChanged then redraws the grid.
	 */
	public void saveTheme(String themeKey) {
		SettingShare share = new SettingShare(getContext());
		share.setTheme(themeKey);

		ArrayList<AppLockThemeModel> store = mThemeListAdapter.getStore();
		int size = store.size();
		for (int i = 0; i < size; i++) {
			AppLockThemeModel themeItem = store.get(i);
			if (themeItem.mKey.equals(themeKey)) {
				themeItem.mIsSelected = true;
			} else {
				themeItem.mIsSelected = false;
			}
		}

		mThemeListAdapter.notifyDataSetChanged();
	}
}
