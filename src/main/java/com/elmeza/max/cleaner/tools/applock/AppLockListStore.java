/*
 * Builds the list the app picker shows: launcher apps minus a small blacklist, in PackageManager
 * order. Up to five apps found in AppRecommendStore's recommend list are moved to the front and
 * locked. pmString holds package names in step with the launcher list so recommended names can be
 * found by index. getLauncherAppList refills it, so it matches only the list from its latest call.
 * getRecommendSize reads the list getList builds and needs getList to have run first.
 */
package com.elmeza.max.cleaner.tools.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elmeza.max.cleaner.R;
import com.elneren.lib.applock.data.AppRecommendStore;
import com.elneren.lib.applock.module.AppListModel;

import java.util.ArrayList;
import java.util.List;

public class AppLockListStore {

    private ArrayList<AppListModel> appRecommend = null;

    private Context mContext;

    /**
     * Parallel to the list getLauncherAppList returns: entry i here is the package of entry i
     * there.
     */
    private ArrayList<String> pmString = new ArrayList<String>();

    /**
     * Cap on how many recommended apps are moved up and locked.
     */
    private final int RecommendTotal = 5;

    public AppLockListStore(Context context) {
        mContext = context;
    }

    public ArrayList<AppListModel> getList() {
        ArrayList<AppListModel> appList = new ArrayList<AppListModel>();

        ArrayList<AppListModel> pm_list = getLauncherAppList();
        
        ArrayList<AppListModel> clone = new ArrayList<AppListModel>();
        clone.addAll(pm_list);

        appRecommend = new ArrayList<AppListModel>();
        ArrayList<String> recommendList = new AppRecommendStore(mContext).getRecommendList();

        int totalRecommend = 0;
        // Example: with recommend list [a, b, x] and launcher apps c, a, b, the result is a and b
        // locked at the top, then c. x is skipped because no launcher entry has it. Recommend-list
        // order sets the order at the top.
        for (int i = 0; i < recommendList.size(); i++) {
            if (totalRecommend < RecommendTotal) {
                if (pmString.contains(recommendList.get(i))) {
                    // A package with several launcher activities appears several times; indexOf
                    // picks its first entry, so only that one moves up.
                    int index = pmString.indexOf(recommendList.get(i));
                    appRecommend.add(pm_list.get(index));
                    clone.remove(pm_list.get(index));
                    totalRecommend++;
                }
            }
        }

        int count = appRecommend.size();
        for (int i = 0; i < count; i++) {
            AppListModel appListModel = appRecommend.get(i);
            // Clears the default type for recommended entries; the first of them is then retagged
            // "head" below.
            appListModel.setTypeName("");
            appListModel.lock();
            appList.add(appListModel);
        }

        int size = clone.size();
        for (int i = 0; i < size; i++) {
            appList.add(clone.get(i));
        }
        // The first entry, recommended or not, becomes the head row that shows the banner in
        // AppListAdapter. This needs at least one app in the list.
        AppListModel appListModel = appList.get(0);
        appListModel.setTypeName("head");
        return appList;
    }

    private ArrayList<AppListModel> getLauncherAppList() {

        ArrayList<String> blackList = this.getBlackList();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        int count = apps.size();

        ArrayList<AppListModel> app_list_all = new ArrayList<AppListModel>();

        String typeName = this.getDefaultType();
        // Cleared before refilling so its indexes line up with app_list_all.
        pmString.clear();
        for (int i = 0; i < count; i++) {
            ResolveInfo app = apps.get(i);
            String packageName = app.activityInfo.packageName;
            // Blacklisted packages are left out of both lists, keeping them aligned.
            if (blackList.contains(packageName)) {
                continue;
            }
            String appName = app.loadLabel(pm).toString();
            AppListModel appListModel = new AppListModel();
            appListModel.setAppName(appName);
            appListModel.setPackageName(packageName);
            appListModel.unlock();
            appListModel.setTypeName(typeName);
            pmString.add(packageName);
            app_list_all.add(appListModel);
        }
        return app_list_all;
    }

    public int getRecommendSize(){
        return appRecommend.size();
    }
    
    private String getDefaultType() {
        return mContext.getResources().getString(R.string.applock_app_list_default_type);
    }

    private ArrayList<String> getBlackList() {

        ArrayList<String> packages = new ArrayList<String>();

        // this app can't lock itself
        packages.add(mContext.getPackageName());
        packages.add("com.google.android.googlequicksearchbox");
        return packages;
    }
}
