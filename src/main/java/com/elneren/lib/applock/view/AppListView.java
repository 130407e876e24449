/*
 * Shows the installed-app list and switches per-app locking when a row is tapped. A tap is first
 * reported to the listener, then checked for usage-access permission, then for password setup and
 * login, and only after all of these pass is the row's lock state flipped. The switch updates the
 * row model, the per-package flag in LockAppShare and the row's lock button, then sends the
 * package name to AppLockService with an add or remove action. The host's listener handles the
 * create-password, login and permission prompts.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.adapter.AppListAdapter;
import com.elneren.lib.applock.config.LockAppShare;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.data.AppListStore;
import com.elneren.lib.applock.dialog.CommonDialog;
import com.elneren.lib.applock.helper.SettingUtil;
import com.elneren.lib.applock.module.AppListModel;
import com.elneren.lib.applock.service.AppLockService;

public class AppListView extends BaseView implements AdapterView.OnItemClickListener {
	private static final String TAG = "AppListView";
	private Context mContext;
	private LinearLayout mContentView;
	private ListView mAppListView;
	private OnAppListListener mOnAppListListener;

	public AppListView(Context context) {
		super(context);
		mContext = context;
		initView();
		initEvent();
	}

	public AppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
	}

	/**
	 * The adapter is built once from AppListStore.getList() here, and nothing in this class
	 * reloads it later.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mContentView = (LinearLayout) inflater.inflate(R.layout.applock_layout_app_list, null);
		addView(mContentView);
		mAppListView = (ListView) mContentView.findViewById(R.id.app_list);
		AppListStore appListStore = new AppListStore(mContext);
		AppListAdapter adapter = new AppListAdapter(mContext, appListStore.getList());
		mAppListView.setAdapter(adapter);
	}

	private void initEvent() {
		mAppListView.setOnItemClickListener(this);
	}

	/**
	 * onItemUnitClick runs for every tap, even when a check below stops the switch.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnAppListListener != null) {
			mOnAppListListener.onItemUnitClick(view, position, id);
		}
		SettingUtil settingUtil = new SettingUtil(mContext);
		if (settingUtil.isOpenPackageUsage()) {
			SettingShare settingShare = new SettingShare(mContext);
			// An empty stored password sends the user to create one. With no listener set, this
			// branch does not return, so the switch still runs.
			if (settingShare.getString(SettingShare.KEY_PASSOWRD).equals("")) {
				if (mOnAppListListener != null) {
					mOnAppListListener.onCreatePassword();
					return;
				}
			} else {
				if (!settingShare.isLogin()) {
					mOnAppListListener.onLogin();
					return;
				}
			}
			changeAppLockStatus(position, view);
		} else {
			// Without usage access the lock state is left as it is, and the dialog's confirm
			// button hands off to onPermit.
			CommonDialog dialog = new CommonDialog(mContext);
			dialog.confirm(R.string.applock_permit_dialog_message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mOnAppListListener.onPermit();
				}
			});
		}

	}

	/**
	 * isLock holds the state before the flip: a locked row becomes unlocked and sends REMOVE, and
	 * an unlocked row becomes locked and sends ADD.
	 */
	private void changeAppLockStatus(int position, View view) {
		AppListAdapter adapter = (AppListAdapter) mAppListView.getAdapter();
		AppListModel data = (AppListModel) adapter.getItem(position);
		boolean isLock = data.isLock();
		String packageName = data.getPackageName();
		LockAppShare shareLockApp = new LockAppShare(mContext);
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(mContext, AppLockService.class);
		if (isLock) {
			data.unlock();
			shareLockApp.setBoolean(packageName, false);
			serviceIntent.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_REMOVE);
		} else {
			data.lock();
			shareLockApp.setBoolean(packageName, true);
			serviceIntent.putExtra(MessageProtocol.ACTION_KEY, MessageProtocol.ACTION_VALUE_ADD);
		}
		// view is the clicked row, so this button belongs to that row. The branch tests the old
		// state, so the button shows the new one.
		LockButtonView buttonView = (LockButtonView) view.findViewById(R.id.app_lock_status);
		if (!isLock) {
			buttonView.setLock(true);
		} else {
			buttonView.setUnlock(true);
		}
		// The package name goes with the action so the service knows which app it applies to.
		serviceIntent.putExtra(MessageProtocol.ACTION_DATA_KEY, packageName);
		mContext.startService(serviceIntent);
	}

	public void setOnAppListListener(OnAppListListener listener) {
		this.mOnAppListListener = listener;
	}

	public interface OnAppListListener {
		void onItemUnitClick(View v, int postion, long id);

		void onLogin();

		void onCreatePassword();

		void onPermit();
	}
}
