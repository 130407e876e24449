/*
 * Plain holder for one app entry in an app list: its package name, display name and type name are
 * set through setters, and a lock flag starts false and is changed only by lock and unlock.
 */
package com.elneren.lib.applock.module;

public class AppListModel {
    private String mPackageName;
    private String mAppName;
    private boolean mIsLock;
    private String mTypeName;

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public void lock() {
        mIsLock = true;
    }

    public void unlock() {
        mIsLock = false;
    }

    public boolean isLock() {
        return mIsLock;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
