/*
 * Loads lock-screen skin resources from a separately installed theme package whose name comes from
 * settings. The constructor builds a context for that package once. Every getter then looks a
 * resource up by name in that package and returns null, or -1 for the color, when the context
 * could not be made or the name is missing. isUseApkTheme tells callers whether the package theme
 * is both chosen in settings and installed.
 */
package com.elneren.lib.applock.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.helper.ToolsHelper;

/**
 * 皮肤类
 */
public class ApkTheme {
    private Context mContext;
    private Context mApkContext;
    private String mPackageName;

    public ApkTheme(Context context) {
        mContext = context;
        SettingShare share = new SettingShare(mContext);
        mPackageName = share.getApkTheme();
        try {
            // CONTEXT_INCLUDE_CODE with CONTEXT_IGNORE_SECURITY allows loading the other package's
            // context; if creation fails, the exception is swallowed and mApkContext stays null.
            mApkContext = mContext.createPackageContext(mPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
        }
    }

    public boolean isSetApkTheme() {
        SettingShare share = new SettingShare(mContext);
        String type = share.getThemeType();
        // Reads the stored type on each call, so a settings change is seen without building a new
        // object.
        if (type.equals(SettingShare.THEME_TYPE_APK)) {
            return true;
        }
        return false;
    }

    public boolean isUseApkTheme() {
        // Checks the package name first, then the stored type, then whether the package is
        // installed.
        if (mPackageName != null && isSetApkTheme()) {
            return ToolsHelper.isInstalled(mContext, mPackageName);
        }
        return false;
    }

    public Drawable getThemeBackground() {
        try {
            return getDrawable("background");
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDrawablePattern() {
        try {
            return getDrawable("pattern1");
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDrawablePatternSelected() {
        try {
            return getDrawable("pattern2");
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getBitmapPattern() {
        try {
            return getBitmap("pattern1");
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDigitDrawable(int index) {
        try {
            // The resource name is built from the index, so index 3 looks up
            // selector_digital_theme3 in the theme package.
            return getDrawable("selector_digital_theme" + index);
        } catch (Exception e) {
            return null;
        }
    }

    public Drawable getDotDrawable() {
        try {
            return getDrawable("selector_digital_theme_dot");
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getBitmapPatternSelected() {
        try {
            return getBitmap("pattern2");
        } catch (Exception e) {
            return null;
        }
    }

    public int getPathColor() {
        return getColor("colorPatternPath");
    }

    private int getColor(String identifier) {
        if (mApkContext != null) {
            try {
                // getIdentifier returns 0 for an unknown name, and the getColor call that follows
                // then throws, which falls through to -1; -1 is also the ARGB value of opaque
                // white.
                int id = mApkContext.getResources().getIdentifier(identifier,
                        "color", mPackageName);
                return mApkContext.getResources().getColor(
                        id);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    private Drawable getDrawable(String identifier) {
        if (mApkContext != null) {
            try {
                // Looks the name up in the theme package's own resources; an unknown name yields
                // id 0, the load throws, and null is returned.
                int id = mApkContext.getResources().getIdentifier(identifier,
                        "drawable", mPackageName);
                return mApkContext.getResources().getDrawable(
                        id);
            } catch (Exception e) {
            }
        }
        return null;
    }

    private Bitmap getBitmap(String identifier) {
        if (mApkContext != null) {
            try {
                int id = mApkContext.getResources().getIdentifier(identifier,
                        "drawable", mPackageName);
                // Decodes the same drawable resources as getDrawable, but into a Bitmap.
                return BitmapFactory.decodeResource(mApkContext.getResources(), id);
            } catch (Exception e) {
            }
        }
        return null;
    }
}
