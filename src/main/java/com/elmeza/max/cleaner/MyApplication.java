/*
 * Sets up process-wide state when the app process starts. It initialises ads and registers three
 * runtime broadcast receivers. It then resolves the files directory into sFilesDir, copies the
 * bundled boost asset there and marks it executable. Last, it asks AppManagerService either to
 * build the app table or to refresh only this app's own row. sBoostExecutable is built from
 * sFilesDir, so the directory must be resolved first, and the receivers registered here are
 * unregistered in onTerminate.
 */
package com.elmeza.max.cleaner;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.appmanager.HomeReceiver;
import com.elmeza.max.cleaner.appmanager.PackageChangeReceiver;
import com.elmeza.max.cleaner.auto.BoostReceiver;
import com.elmeza.max.cleaner.home.wifiscan.lib.devicescan.Manufacture;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.Authorize;
import com.elmeza.max.cleaner.user.settings.LanguageUtil;
import com.google.android.gms.ads.MobileAds;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MyApplication extends Application {

	/**
	 * Absolute path of the private files directory, set in onCreate. It is empty until then, so
	 * anything built from it, such as sBoostExecutable, must be read after onCreate.
	 */
	public static String sFilesDir = "";
	public static String sBoostExecutable;

	private PackageChangeReceiver packageChangeReceiver;
	private HomeReceiver homeReceiver;
	private BoostReceiver boostReceiver;

	@Override
	public void onCreate() {

		super.onCreate();

		MobileAds.initialize(this);

		packageChangeReceiver = new PackageChangeReceiver();
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry the package as a package: URI, so the filter only matches them
		// once this data scheme is added.
		packageFilter.addDataScheme("package");
		registerReceiver(packageChangeReceiver, packageFilter);

		homeReceiver = new HomeReceiver();
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(homeReceiver, homeFilter);

		// also boost app
		boostReceiver = new BoostReceiver();
		IntentFilter boostFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// HomeReceiver listens for the same unlock action, so each unlock is delivered to both
		// receivers.
		registerReceiver(boostReceiver, boostFilter);

		// file folder
		File filesDir = getFilesDir();
		if (filesDir != null) {
			sFilesDir = filesDir.getAbsolutePath();
		} else {
			// Fallback when getFilesDir returns null: the conventional private data path built
			// from the package name.
			sFilesDir = "/data/data/" + getPackageName();
		}

		// also init Manufacture
		Manufacture.getInstance().init(getApplicationContext());

		// also init boost
		sBoostExecutable = sFilesDir + "/boost";
		// A failed copy returns false and skips chmod. Any exception from exec is swallowed, so a
		// missing boost binary never stops startup.
		try {
			// Mode 755 gives the owner read, write and execute, and everyone else read and
			// execute, so the copied file can be run.
			if (copyAssetFile("boost", sBoostExecutable))
				Runtime.getRuntime().exec("chmod 755 " + sBoostExecutable);
		} catch (Exception ex) { }

		Authorize.init(this);

		initAppManager();
	}

	@Override
	public void onTerminate() {
		unregisterReceiver(packageChangeReceiver);
		unregisterReceiver(homeReceiver);
		unregisterReceiver(boostReceiver);
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's chosen language to the base context, because a configuration change
		// can reset the locale.
		LanguageUtil.changeLanguage(getBaseContext());
	}

	@SuppressWarnings("WeakerAccess")
	private boolean copyAssetFile(String assetSrc, String dst) {
		InputStream is = null;
		DataOutputStream outStream = null;
		try {
			AssetManager am = getAssets();
			if (am == null)
				return false;
			is = am.open(assetSrc);
			outStream = new DataOutputStream(new FileOutputStream(dst));

			// Reads in 3 MB chunks (3 * 1024 * 1024 = 3,145,728 bytes). A read may return fewer
			// bytes, and only length bytes are written each pass.
			byte[] buffer = new byte[1024 * 1024 * 3];
			int length = is.read(buffer);
			while (length != -1) {
				outStream.write(buffer, 0, length);
				length = is.read(buffer);
			}
			outStream.close();
			is.close();
			return true;
		} catch (Exception ex) {
			// On any failure, whichever streams were opened are closed and false is returned, so
			// onCreate skips the chmod.
			try {
				if (outStream != null)
					outStream.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			return false;
		}
	}

	private void initAppManager() {
		String action;
		// A non-empty apptable means a full scan already ran, so only this app's own record is
		// refreshed with APPMANAGER_CHECKED. Otherwise the whole install list is scanned with
		// APPMANAGER_INIT.
		if (!RecordDatabase.getInstance().isTableEmpty("apptable")) {
			action = "APPMANAGER_CHECKED";
		} else {
			action = "APPMANAGER_INIT";
		}
		try {
			if (!TextUtils.isEmpty(action)) {
				Intent intent = new Intent();
				intent.setClass(this, AppManagerService.class);
				intent.setAction(action);
				startService(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
