/*
 * Wraps one app-private SharedPreferences file, opened by name in the constructor, with typed
 * getters and setters that subclasses build on through the protected mContext and mSharePreference
 * fields. Each setter commits with apply, so the new value can be read at once while the disk
 * write happens in the background.
 */
package com.elneren.lib.applock.config;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseShare {

  private static String TAG = "BaseShare";

  protected Context mContext;

  protected SharedPreferences mSharePreference;

  public BaseShare(Context context, String shareName) {
    mContext = context;
    mSharePreference = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
  }

  public void setBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = mSharePreference.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public Boolean getBoolean(String key, boolean default_value) {
    return mSharePreference.getBoolean(key, default_value);
  }


  public void setString(String key, String value) {
    SharedPreferences.Editor editor = mSharePreference.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public String getString(String key) {
    return mSharePreference.getString(key, "");
  }

  /**
   * Missing keys read as "" for strings and -1 for int and long, so a stored -1 cannot be told
   * apart from an absent key.
   */
  public long getLong(String key) {
    return mSharePreference.getLong(key, -1);
  }

  public int getInt(String key) {
    return mSharePreference.getInt(key, -1);
  }

  public void setLong(String key, long value) {
    SharedPreferences.Editor editor = mSharePreference.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public void setInt(String key, int value) {
    SharedPreferences.Editor editor = mSharePreference.edit();
    editor.putInt(key, value);
    editor.apply();
  }

}
