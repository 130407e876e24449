/*
 * Shows an installed app's details when the user taps the scan notification, which carries an
 * AppShowRecord extra holding the storage size, APK path and package name. onResume parses the APK
 * at that path for its label, version and icon, looks up the memory of a running service of the
 * package, and fills the views. When the intent or the APK data is missing, it opens MainActivity
 * and finishes. The close, app manager and Wi-Fi entries are wired once in onCreate, while the
 * per-app content is rebuilt on every resume.
 */
package com.elmeza.max.cleaner.home.antivirus.realtime;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.wifiscan.WifiActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.tools.appmanager.AppManagerActivity;

import java.util.List;

public class AppShowActivity extends BaseActivity {

	/**
	 * These fields are filled by getAppInfo and getServiceInfo during onResume and then read when
	 * the views are populated.
	 */
	private Drawable mDrawable = null;
	private String mAppName = "";
	private String mProcessName = "";
	private String mVersion = "";
	private String mVersionCode = "";
	private long mMemoryUsed = 0;
	private long mStorageUsed = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_app_show);
		
		((ImageView)findViewById(R.id.app_show_close)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View amView = findViewById(R.id.app_show_item_am_ll);
		amView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppShowActivity.this, AppManagerActivity.class);
				MyUtil.activityStart(AppShowActivity.this, intent);
			}
		});
		
		View wifiView = findViewById(R.id.app_show_item_wifi_ll);
		wifiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppShowActivity.this, WifiActivity.class);
				MyUtil.activityStart(AppShowActivity.this, intent);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume, which reads getIntent(), show the record from
		// the latest notification tap rather than the one that first created the activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (getIntent() == null) {
			gotoMain();
			return;
		}
		
		try {
			Parcelable object = getIntent().getParcelableExtra("AppShowRecord");
			// An absent or foreign extra leaves the screen as it was, without redirecting.
			if (object == null || !(object instanceof AppShowRecord)) {
				return;
			}

			AppShowRecord record = (AppShowRecord)object;
			mStorageUsed = record.storageUsed;
			String filePath =  record.path;
			final String packageName = record.packageName;
			
			getAppInfo(filePath);
			mMemoryUsed = getServiceInfo(packageName);
			
			// If both fields are still empty, getAppInfo could not read the archive, so there is
			// nothing to show.
			if (mAppName.length() == 0 && mVersion.length() == 0) {
				gotoMain();
				return;
			}
			
			String appversion = getResources().getString(R.string.app_version) + " " + mVersion;
			// Example: versionName "2.1" and versionCode 34 give the app_version string followed
			// by " 2.1 (34)".
			if (mVersionCode != null && mVersionCode.length() > 0) {
				appversion += " (" + mVersionCode + ")";
			}
			
			((ImageView)findViewById(R.id.app_show_icon)).setBackground(mDrawable);
			((TextView)findViewById(R.id.app_show_label)).setText(mAppName);
			((TextView)findViewById(R.id.app_show_version)).setText(appversion);
			((TextView)findViewById(R.id.app_show_pname)).setText(packageName);
			// The launch intent is resolved on click, so for a package with no launchable activity
			// the button does nothing.
			findViewById(R.id.app_show_open).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PackageManager packageManager = getPackageManager();
					Intent it = packageManager.getLaunchIntentForPackage(packageName);
                    if (it != null) {
                        startActivity(it);
                    }
				}
			});
			
			TextView storageText = (TextView)findViewById(R.id.app_show_info_storage_used);
			TextView memoryText = (TextView)findViewById(R.id.app_show_info_memory_used);

			storageText.setText(getResources().getString(R.string.notification_used_storage) +
					"： " + SizeUtil.makeSizeToString(mStorageUsed));
			// Zero from getServiceInfo means no matching running service was found, so the
			// not-running text replaces a size.
			if (mMemoryUsed > 0) {
				memoryText.setText(getResources().getString(R.string.notification_used_memory) +
						"： " + SizeUtil.makeSizeToString(mMemoryUsed));
			} else {
				memoryText.setText(getResources().getString(R.string.notification_used_memory) +
						"： " + getResources().getString(R.string.notification_not_running));
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void gotoMain() {
		startActivity(new Intent(AppShowActivity.this, MainActivity.class));
		finish();
	}
	
	private void getAppInfo(String filePath) {
		// The default icon is set first so the view has an image when parsing fails or the archive
		// yields none.
		mDrawable = getResources().getDrawable(R.mipmap.default_app_icon);
                
		if (filePath == null) {
			gotoMain();
			return;
		}

		try {
			PackageManager packageManager = getPackageManager();
			if (packageManager == null) {
				gotoMain();
				return;
			}
			// Parses the APK file itself rather than the installed package, so the details come
			// from the file at the recorded path.
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				final ApplicationInfo appInfo = packageInfo.applicationInfo;
				// Pointing both source fields at the archive path lets the package manager load
				// the label and icon resources from that file.
				appInfo.sourceDir = filePath;
				appInfo.publicSourceDir = filePath;
				mAppName = packageManager.getApplicationLabel(appInfo).toString();
				mProcessName = appInfo.processName;
				mVersion = packageInfo.versionName;
				mVersionCode = String.valueOf(packageInfo.versionCode);
				
				try {
					mDrawable = appInfo.loadIcon(packageManager);
				} catch (OutOfMemoryError e) {
                    e.printStackTrace();
					gotoMain();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
			gotoMain();
		}
	}
	
	/**
	 * Returns the Dalvik private dirty memory (in bytes; the system reports kB) of the first
	 * running service owned by appPackage, or 0 when none is found among the first 100 services
	 * or a lookup fails.
	 */
	private long getServiceInfo(String appPackage) {
		try {
			ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);  
			
			if (serviceList == null) {
				return 0;
			}
			
			long mem = 0;
			// The first service whose package equals appPackage decides the result; later services
			// of the same package are not read.
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				int pid = info.pid;
			
				String packageName = info.service.getPackageName();
				if (packageName == null || packageName.length() <= 0) {
					continue;
				}
				
				if (packageName.equals(appPackage)) {
					Debug.MemoryInfo[] mem_info = null;  
					final int []pids ={pid};  
					mem_info = activityManager.getProcessMemoryInfo(pids);
					// Example: a reported 2048 kB becomes 2048 * 1024 = 2,097,152 bytes.
					mem = mem_info[0].dalvikPrivateDirty * 1024L; 
					return mem;  
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		
		return 0;
	}
}
