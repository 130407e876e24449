/*
 * Public-field record of one lock-screen theme: resource ids, a path color, a key and a selected
 * flag.
 */
package com.elneren.lib.applock.module;

public class AppLockThemeModel {
    public String mKey;
    public int mBackgroudResource;
    public int mPreviewPattern;
    public int mPathColor;
    public int mDotResource;
    public int mDotPressResource;
    public int mPreviewResource;
    public int mPreviewDigital;
    public boolean mIsSelected;
}
