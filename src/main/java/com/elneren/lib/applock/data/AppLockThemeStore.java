/*
 * Holds the built-in lock-screen themes in one static map, filled when the class loads, that maps
 * a theme key to an AppLockThemeModel. Each model holds resource ids for the background, the
 * normal and pressed pattern dots, the pattern path color and a preview image. The six entries are
 * keyed theme0 to theme5. SettingShare looks up the stored key here and falls back to theme0.
 */
package com.elneren.lib.applock.data;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.module.AppLockThemeModel;

import java.util.HashMap;

/**
 * The map is built with double-brace initialization, which makes an anonymous HashMap subclass.
 * Since HashMap is Serializable, that subclass has no serialVersionUID, and the serial warning for
 * it is suppressed here.
 */
@SuppressWarnings("serial")
public class AppLockThemeStore {

    /**
     * The field is public, static and not final, and SettingShare reads it directly, so replacing
     * or changing it affects every later theme lookup.
     */
    public static HashMap<String, AppLockThemeModel> mTheme = new HashMap<String, AppLockThemeModel>() {
        {
            AppLockThemeModel theme0 = new AppLockThemeModel();
            theme0.mBackgroudResource = R.drawable.applock_theme0_bg;
            theme0.mDotPressResource = R.drawable.applock_theme0_dotpress;
            theme0.mDotResource = R.drawable.applock_theme0_dot;
            // mPathColor holds a color resource id rather than a color value, so users must
            // resolve it through Resources before drawing.
            theme0.mPathColor = R.color.applockPathColorTheme0;
            theme0.mPreviewResource = R.drawable.applock_theme0_preview;
            // The key must equal the map key it is stored under, because SettingShare.getThemeKey
            // returns mKey as the saved theme key.
            theme0.mKey = "theme0";
            this.put(theme0.mKey, theme0);

            AppLockThemeModel theme1 = new AppLockThemeModel();
            theme1.mBackgroudResource = R.drawable.applock_theme1_bg;
            theme1.mDotPressResource = R.drawable.applock_theme1_dotpress;
            theme1.mDotResource = R.drawable.applock_theme1_dot;
            theme1.mPathColor = R.color.applockPathColorTheme1;
            theme1.mPreviewResource = R.drawable.applock_theme1_preview;
            theme1.mKey = "theme1";
            this.put(theme1.mKey, theme1);

            AppLockThemeModel theme2 = new AppLockThemeModel();
            theme2.mBackgroudResource = R.drawable.applock_theme2_bg;
            theme2.mDotPressResource = R.drawable.applock_theme2_dotpress;
            theme2.mDotResource = R.drawable.applock_theme2_dot;
            theme2.mPathColor = R.color.applockPathColorTheme2;
            theme2.mPreviewResource = R.drawable.applock_theme2_preview;
            theme2.mKey = "theme2";
            this.put(theme2.mKey, theme2);

            AppLockThemeModel theme3 = new AppLockThemeModel();
            theme3.mBackgroudResource = R.drawable.applock_theme3_bg;
            theme3.mDotPressResource = R.drawable.applock_theme3_dotpress;
            theme3.mDotResource = R.drawable.applock_theme3_dot;
            theme3.mPathColor = R.color.applockPathColorTheme3;
            theme3.mPreviewResource = R.drawable.applock_theme3_preview;
            theme3.mKey = "theme3";
            this.put(theme3.mKey, theme3);


            AppLockThemeModel theme4 = new AppLockThemeModel();
            theme4.mBackgroudResource = R.drawable.applock_theme4_bg;
            theme4.mDotPressResource = R.drawable.applock_theme4_dotpress;
            theme4.mDotResource = R.drawable.applock_theme4_dot;
            theme4.mPathColor = R.color.applockPathColorTheme4;
            theme4.mPreviewResource = R.drawable.applock_theme4_preview;
            theme4.mKey = "theme4";
            this.put(theme4.mKey, theme4);


            AppLockThemeModel theme5 = new AppLockThemeModel();
            theme5.mBackgroudResource = R.drawable.applock_theme5_bg;
            theme5.mDotPressResource = R.drawable.applock_theme5_dotpress;
            theme5.mDotResource = R.drawable.applock_theme5_dot;
            theme5.mPathColor = R.color.applockPathColorTheme5;
            theme5.mPreviewResource = R.drawable.applock_theme5_preview;
            theme5.mKey = "theme5";
            this.put(theme5.mKey, theme5);
        }

    };
}
