/*
 * Public-field record of a theme package: its package name, URL and selection flag.
 */
package com.elneren.lib.applock.module;

/**
 * Model of Theme apk
 */
public class ThemeApkModel {
    public String mPackageName;
    public String mUrl;
    public boolean mIsSelected = false;

    public ThemeApkModel() {

    }
}
