/*
 * Keeps the set of locked apps in the "lock_app" preferences file, one boolean per package name,
 * and tells AppLockService about changes by starting it with an Intent. getLockList reads back the
 * package names whose flag is true. lockPackageNames writes flags and then starts the service.
 * unlockPackageName only sends an unlock message and leaves the stored flags as they are.
 */
package com.elneren.lib.applock.config;

import android.content.Context;
import android.content.Intent;

import com.elneren.lib.applock.service.AppLockService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class LockAppShare extends BaseShare {

  private static String mShareName = "lock_app";

  public LockAppShare(Context context) {
    super(context, mShareName);
  }

  public ArrayList<String> getLockList() {
    ArrayList<String> lockPackages = new ArrayList<>();

    // Every key in this file is treated as a package name, so any other boolean stored here would
    // also be listed.
    Map<String, ?> map = mSharePreference.getAll();
    Iterator<?> iterator = map.entrySet().iterator();
    while (iterator.hasNext()) {
      try {
        Entry<String, Boolean> entry = (Entry<String, Boolean>) iterator.next();
        String key = entry.getKey();
        boolean value = entry.getValue();
        if (value) {
          lockPackages.add(key);
        }
      } catch (Exception e) {
        // entries that are not boolean flags are skipped
      }
    }

    return lockPackages;
  }

  public void lockPackageNames(String[] packageNames) {
    // A null array returns without starting the service, while an empty array still starts it with
    // no action extra.
    if(packageNames == null)
      return;
    for (String packageName : packageNames) {
      setBoolean(packageName, true);
    }

    Intent intent = new Intent();
    intent.setClass(mContext, AppLockService.class);
    mContext.startService(intent);
  }

  public void unlockPackageName(String packageName){
    Intent intent = new Intent();
    intent.setClass(mContext, AppLockService.class);
    intent.putExtra(MessageProtocol.ACTION_KEY,
      MessageProtocol.ACTION_VALUE_UNLOCK);
    intent.putExtra(MessageProtocol.ACTION_DATA_KEY, packageName);
    mContext.startService(intent);
  }

}
