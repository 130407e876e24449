/*
 * Stores app-lock settings in the "setting_share" preferences file, including a login flag, the
 * chosen lock-screen theme and key names for other options. It also forwards setting changes to
 * AppLockService as Intents that carry an action code and a payload. A theme choice is kept as two
 * strings: KEY_THEME holds either a built-in theme key from AppLockThemeStore or an APK theme
 * name, and KEY_THEME_TYPE records which of the two it is. setTheme and setApkTheme always write
 * both strings together.
 */
package com.elneren.lib.applock.config;

import android.content.Context;
import android.content.Intent;

import com.elneren.lib.applock.data.AppLockThemeStore;
import com.elneren.lib.applock.module.AppLockThemeModel;
import com.elneren.lib.applock.service.AppLockService;
import com.elneren.lib.applock.theme.ApkTheme;

public class SettingShare extends BaseShare {

  private static String mShareName = "setting_share";

  public static String KEY_FINGER_PRINT = "finger_print";
  public static String KEY_VIRUS = "virus";
  public static String KEY_SWIFT = "swift";
  public static String KEY_THEME = "lock_theme";
  public static String KEY_SHAKE = "shake";
  public static String KEY_PASSOWRD = "password";
  public static String KEY_ANSWER = "answer";
  public static String KEY_QUESTION = "question";
  public static String KEY_LOGIN = "login";
  public static String KEY_RATE = "rate_good";
  public static String KEY_INTRUSION_PHOTO = "intrusion_photo";

  public static String KEY_THEME_TYPE = "theme_type";
  public static String THEME_TYPE_BUILDIN = "BUILDIN";
  public static String THEME_TYPE_APK = "APK";

  public static String KEY_THEME_APK = "theme_apk";


  public SettingShare(Context context) {
    super(context, mShareName);
  }

  public boolean isLogin() {
    // Falls back to ApplockGlobal.DEFAULT_LOGIN, which is false, until login or logout has stored
    // a value.
    return getBoolean(KEY_LOGIN, ApplockGlobal.DEFAULT_LOGIN);
  }

  public void login() {
    setBoolean(KEY_LOGIN, true);
  }

  public void logout() {
    setBoolean(KEY_LOGIN, false);
  }

  /**
   * Sends a boolean payload, where the String overload sends a String under the same data key.
   */
  public void transferToLockService(int action, boolean data) {

    Intent intent = new Intent();
    intent.setClass(mContext, AppLockService.class);
    intent.putExtra(MessageProtocol.ACTION_KEY, action);
    intent.putExtra(MessageProtocol.ACTION_DATA_KEY, data);
    mContext.startService(intent);
  }


  public void transferToLockService(int action, String data) {

    Intent intent = new Intent();
    intent.setClass(mContext, AppLockService.class);
    intent.putExtra(MessageProtocol.ACTION_KEY, action);
    intent.putExtra(MessageProtocol.ACTION_DATA_KEY, data);
    mContext.startService(intent);
  }


  public AppLockThemeModel getTheme() {
    String key = getString(KEY_THEME);
    // An unset key reads as "", which is not in the map, so the method returns theme0. The same
    // happens when an APK theme name is stored under KEY_THEME.
    if (key != null && AppLockThemeStore.mTheme.containsKey(key)) {
      return AppLockThemeStore.mTheme.get(key);
    }
    return AppLockThemeStore.mTheme.get("theme0");
  }

  public String getThemeType() {
    String type = getString(KEY_THEME_TYPE);
    return type == null || type == "" ? THEME_TYPE_BUILDIN : type;
  }

  public void setTheme(String key) {
    setString(KEY_THEME, key);
    setString(KEY_THEME_TYPE, THEME_TYPE_BUILDIN);
  }

  public void setApkTheme(String name) {
    setString(KEY_THEME, name);
    setString(KEY_THEME_TYPE, THEME_TYPE_APK);

  }

  public String getApkTheme() {
    return getString(KEY_THEME);
  }

  public String getThemeKey() {
    // Whether ApkTheme reports an APK theme in use decides between the raw stored name and the
    // resolved built-in key, which is theme0 for anything unknown.
    ApkTheme apkTheme = new ApkTheme(mContext);
    return apkTheme.isUseApkTheme() ? getApkTheme() : getTheme().mKey;
  }


}
