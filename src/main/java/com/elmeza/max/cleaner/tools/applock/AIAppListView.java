/*
 * Hosts the app picker. It inflates a list bound to an AppListAdapter fed by AppLockListStore and
 * flips each tapped row's model between locked and unlocked. On createPassword it gathers the
 * packages still marked locked into a String array extra for CreatePasswordActivity. The click
 * handler and createPassword both read the adapter's own data list, so tick state lives only in
 * those models.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elmeza.max.cleaner.R;
import com.elneren.lib.applock.module.AppListModel;

import java.util.ArrayList;

/**
 * List of installed launcher apps where tapping a row toggles its lock flag; createPassword passes
 * the chosen packages on to password setup.
 */
public class AIAppListView extends RelativeLayout implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private AppListAdapter appListAdapter;
	private static final String TAG = "AIAppListView";

	private ListView mAppListView;

	private ArrayList<String> lockedApp;

	public AIAppListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AIAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Collects package names only when createPassword runs, which clears it first.
		lockedApp = new ArrayList<String>();
		// Inflated without a parent and then added, so this RelativeLayout holds the whole list
		// layout.
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.applock_layout_app_list, null);
		addView(view);
		mAppListView = (ListView) view.findViewById(R.id.app_list);
		mAppListView.setOnItemClickListener(this);
		AppLockListStore appListStore = new AppLockListStore(mContext);
		appListAdapter = new AppListAdapter(mContext, appListStore);
		mAppListView.setAdapter(appListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// Only the tapped row's icon is swapped here. When the row is rebound, the adapter redraws
		// it from the same model flag, so the icon and the flag stay in step.
		ImageView app_lock_status = (ImageView) view
				.findViewById(R.id.app_lock_status);
		AppListAdapter appListAdapter = ((AppListAdapter) mAppListView
				.getAdapter());
		AppListModel model = (AppListModel) appListAdapter.getItem(pos);
		boolean lock = model.isLock();
		if (lock) {
			model.unlock();
			app_lock_status.setImageDrawable(getResources().getDrawable(
					R.mipmap.btn_select));
		} else {
			model.lock();
			app_lock_status.setImageDrawable(getResources().getDrawable(
					R.mipmap.btn_selected));
		}
	}

	public void createPassword() {
		// getData hands back the adapter's own list, so this loop sees the flags set in
		// onItemClick, including the recommended apps that AppLockListStore locks up front.
		ArrayList<AppListModel> app_list = appListAdapter.getData();
		lockedApp.clear();
		for (int i = 0; i < app_list.size(); i++) {
			AppListModel model = app_list.get(i);
			if (model.isLock()) {
				lockedApp.add(app_list.get(i).getPackageName());
			}
		}
		// With nothing ticked this yields an empty array, and the setup screen still opens.
		String[] lockedAppName = lockedApp.toArray(new String[0]);
		Intent intent = new Intent();
		intent.setClass(mContext, CreatePasswordActivity.class);
		// This key must match the one CreatePasswordActivity reads with getStringArrayExtra.
		intent.putExtra("lockedAppName", lockedAppName);
		mContext.startActivity(intent);
	}
}
