/*
 * Two static helpers keyed by package name: one reports whether the package manager knows the
 * package, the other opens its store page.
 */
package com.elneren.lib.applock.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

public class ToolsHelper {

	/**
	 * 是否安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// The lookup throws when the package is absent; the empty catch leaves packageInfo
			// null, so the result is false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		
		} catch (Exception e) {
			
		}
		
		if (packageInfo == null) {
			return false;
		}
		
		return true;
	}
	
	public static void startGoogleDetail(Context context, String packageName) {
		try {
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		
		} catch (Exception e) {
			// Reached when no app handles the market: link; the web address opens instead, and a
			// failure here is not caught.
			String url = "https://play.google.com/store/apps/details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			
			context.startActivity(intent);
		}
	}
}
