/*
 * Builds the app list for the lock settings from every launcher activity on the device, minus this
 * app and one fixed package. getLauncherAppList creates one AppListModel per launcher activity,
 * sets its lock state from LockAppShare and gives it the recommended or the default type through
 * AppRecommendStore. getList then orders the models into recommended, locked and unlocked
 * sections. The type name also works as a section header: the first item of a section keeps it and
 * the rest get an empty string.
 */
package com.elneren.lib.applock.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.config.LockAppShare;
import com.elneren.lib.applock.module.AppListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListStore {

	private Context mContext;

	public AppListStore(Context context) {
		mContext = context;
	}

	public ArrayList<AppListModel> getList() {
		ArrayList<AppListModel> appList = new ArrayList<>();

		ArrayList<AppListModel> launcherApps = getLauncherAppList();
		String defaultTypeName = getDefaultType();
		HashMap<String, AppListModel> recommendMap = new HashMap<>();
		ArrayList<AppListModel> unlocked = new ArrayList<>();
		ArrayList<AppListModel> locked = new ArrayList<>();

		int count_locked = 0;
		int size = launcherApps.size();

		for (int i = 0; i < size; i++) {
			AppListModel info = launcherApps.get(i);
			String packageName = info.getPackageName();
			String typeName = info.getTypeName();
			boolean lock = info.isLock();
			// Any app without the default type was given the recommended type, so recommended apps
			// go to their own section whether they are locked or not. The map is keyed by package
			// name, so a later launcher entry of the same package replaces an earlier one.
			if (!typeName.equals(defaultTypeName)) {

				recommendMap.put(packageName, info);
			} else {

				if (lock) {
					locked.add(info);
					count_locked++;
				} else {
					unlocked.add(info);
				}
			}
		}

		ArrayList<String> recommendList = new AppRecommendStore(mContext).getRecommendList();
		size = recommendList.size();
		int count_recommend = 0;
		// Walking the resource list rather than the map makes the recommended section follow the
		// order of the recommend array.
		for (int i = 0; i < size; i++) {
			String key = recommendList.get(i);
			if (recommendMap.containsKey(key)) {
				AppListModel app = recommendMap.get(key);
				if (count_recommend > 0) {
					app.setTypeName("");
				}
				count_recommend++;
				appList.add(app);
			}
		}
		int count = locked.size();
		for (int i = 0; i < count; i++) {
			AppListModel app = locked.get(i);
			if (i > 0) {
				app.setTypeName("");
			}
			appList.add(app);
		}

		count = unlocked.size();
		for (int i = 0; i < count; i++) {
			AppListModel app = unlocked.get(i);
			// Locked and unlocked apps share one default-type header. With 2 recommended, 3 locked
			// and 4 unlocked apps, headers sit at positions 0 and 2 and all four unlocked items
			// are blank. With no locked apps, the first unlocked item keeps the header.
			if (i > 0 || count_locked > 0) {
				app.setTypeName("");
			}
			appList.add(app);
		}

		return appList;
	}

    private ArrayList<AppListModel> getLauncherAppList() {
        AppRecommendStore appRecommendStore = new AppRecommendStore(mContext);
        ArrayList<String> recommend = appRecommendStore.getRecommendList();

        LockAppShare lockShare = new LockAppShare(mContext);
        ArrayList<String> lockedPackageNames = lockShare.getLockList();

        ArrayList<String> blackList = getBlackList();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager manager = mContext.getPackageManager();
        List<ResolveInfo> packages = manager.queryIntentActivities(intent, 0);
        int size = packages.size();

        ArrayList<AppListModel> lists = new ArrayList<>();
        String typeName = getDefaultType();

        for (int i = 0; i < size; i++) {
            ResolveInfo info = packages.get(i);
            String packageName = info.activityInfo.packageName;
            if (blackList.contains(packageName)) {
                continue;
            }
            String appName = info.loadLabel(manager).toString();

            AppListModel packageInfo = new AppListModel();
            packageInfo.setAppName(appName);
            packageInfo.setPackageName(packageName);
            if (lockedPackageNames.contains(packageName)) {

                packageInfo.lock();
            } else {
                packageInfo.unlock();
            }
            if (recommend.contains(packageName)) {
                packageInfo.setTypeName(appRecommendStore.getTypeName());
            } else {
                packageInfo.setTypeName(typeName);
            }

            lists.add(packageInfo);
        }
        return lists;
    }

    private String getDefaultType() {
        return mContext.getResources().getString(R.string.applock_app_list_default_type);
    }

    private ArrayList<String> getBlackList() {
        ArrayList<String> blackList = new ArrayList<>();
        blackList.add(mContext.getPackageName());
        blackList.add("com.google.android.googlequicksearchbox");
        return blackList;
    }
}
