/*
 * Supplies data for recommended apps: the label of the recommend section, the recommended package
 * names from a string array resource, and per-package lock-screen styles read from string
 * resources named after the package. The package list is cached in a static list shared by all
 * instances. It is loaded by the first call that finds the list empty.
 */
package com.elneren.lib.applock.data;

import android.content.Context;

import com.elneren.lib.applock.R;
import com.elneren.lib.applock.module.StyleModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendStore {

  private Context mContext;

  private static ArrayList<String> mRecommendList = new ArrayList<>();

  private static final String TAG = "AppRecommendStore";

  public AppRecommendStore(Context context) {
    mContext = context;
  }

  public String getTypeName() {
    return mContext.getResources().getString(
      R.string.applock_app_list_recommend_type);
  }

  public ArrayList<String> getRecommendList() {
    if (mRecommendList.size() <= 0) {
      String[] array = mContext.getResources().getStringArray(
        R.array.applock_recommend_package);

      for (int i = 0; i < array.length; i++) {
        // The contains check drops duplicate entries in the array resource.
        if (!mRecommendList.contains(array[i])) {
          mRecommendList.add(array[i]);
        }
      }
    }
    return mRecommendList;
  }

  public StyleModel getStyle(String packageName) {

    // Resource names cannot hold dots, so com.example.app is looked up by reflection as the string
    // field com_example_app.
    String name = packageName.replace(".", "_");
    String content = "";
    try {
      int resId = R.string.class.getField(name).getInt(null);
      content = mContext.getString(resId);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    StyleModel style = new StyleModel();
    style.setBorder("0");
    // The defaults are border "0" and both colors as hex ARGB text, so 0xFF336699 becomes
    // "#FF336699". If the JSON lacks "bottom", the top color already set from the JSON stays,
    // along with the default bottom color and border.
    style.setTopColor(String.format("#%X",
      mContext.getResources().getColor(R.color.applockColorLockDefault)));
    style.setBottomColor(String.format("#%X",
      mContext.getResources().getColor(R.color.applockColorLockDefault)));

    if (!content.equals("")) {
      try {
        JSONObject json = new JSONObject(content);
        style.setTopColor(json.getString("top"));
        style.setBottomColor(json.getString("bottom"));
        style.setBorder(json.getString("border_alpha"));

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return style;
  }


  public Boolean hasLockStyle(String packageName) {

    String name = packageName.replace(".", "_");
    String content = "";
    try {
      int resId = R.string.class.getField(name).getInt(null);
      content = mContext.getString(resId);
      if (content.equals("")) {
        return false;
      }
    } catch (NoSuchFieldException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    }
    return true;
  }
}
