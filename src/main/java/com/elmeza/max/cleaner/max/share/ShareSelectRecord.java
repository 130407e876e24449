/*
 * Plain holder for one share target: the package and activity class used to build the explicit
 * intent, plus the label and icon shown in the grid.
 */
package com.elmeza.max.cleaner.max.share;

import android.graphics.drawable.Drawable;

public class ShareSelectRecord {
    public String appPkgName;
    public String appLauncherClassName;
    public String appName;
    public Drawable appIcon;
    public ShareSelectRecord(){

    }

    public ShareSelectRecord(String pkg, String className, String name, Drawable icon){
        this.appPkgName = pkg;
        this.appLauncherClassName = className;
        this.appName = name;
        this.appIcon = icon;
    }
}
