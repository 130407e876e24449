/*
 * Checks one app named by the APPMANAGER_PACKAGENAME extra; as an IntentService it handles one
 * intent at a time on a worker thread. It skips apps whose id is on the ignore list, or all apps
 * when real-time protection is off. Otherwise it builds a VirusRecord from package manager data
 * and a hash of the first signature. It then requests the package size by reflection and waits for
 * PkgSizeObserver to store it in mTotalSize. After VirusScanner marks the record, one result is
 * saved and shown through VirusDialogActivity, and any other result becomes a notification that
 * opens AppShowActivity.
 */
package com.elmeza.max.cleaner.home.antivirus.realtime;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusRecord;
import com.elmeza.max.cleaner.home.antivirus.scan.VirusScanner;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PicUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ScanService extends IntentService {

	/**
	 * Written by PkgSizeObserver on a binder thread and polled by onHandleIntent; volatile makes
	 * that write visible to the polling loop.
	 */
	public volatile long mTotalSize = 0;
	public ScanService() {
		super("ScanService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {
			return;
		}
		
		try {
			String packageName = intent.getStringExtra("APPMANAGER_PACKAGENAME");
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			
			// The id is a hash of the package name, and the same key is used for the ignore and
			// size tables here.
			String id = MyUtil.getKeyMd5(packageName);
			if (TextUtils.isEmpty(id)) {
				return;
			}
			
			if (RecordDatabase.getInstance().ignoreDatabase.isExistRecord(id)) {
				return;
			}
			
			// Protection counts as on when the preference has never been saved.
			if (!PreferencesUtil.getPreferences(ScanService.this, "SETTING_REAL_TIME_PROTECTION", true)) {
				return;
			}
			
			PackageManager manager = getPackageManager();
			if (manager == null) {
				return;
			}
			
			final ApplicationInfo appInfo = manager.getApplicationInfo(packageName, 0);
			if (appInfo == null || appInfo.dataDir == null) {
				return;
			}

			VirusRecord record = new VirusRecord();
			record.setId(id);
			record.setPackageName(appInfo.packageName);
			record.setFilePath(appInfo.sourceDir);
			record.setAppName(manager.getApplicationLabel(appInfo).toString());
			
			try {
				Drawable icon = manager.getApplicationIcon(appInfo);
				record.setIconDrawable(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			 // Only the first signature goes into the certificate hash.
			 if (info != null && info.signatures.length > 0) {
				 byte[] bytes = info.signatures[0].toByteArray();
				 String cert = MyUtil.getByteMd5(bytes);
				 record.setCertificate(cert);
			 }
			 // The size arrives asynchronously through PkgSizeObserver, which writes mTotalSize; the
			 // size of a package handled earlier is cleared first.
			 mTotalSize = 0;
			 getPkgSize(packageName);
			 
			 // Wait up to 10 seconds for the package size callback
			 new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Because the thread's run() is called directly, this loop runs on the worker
					// thread and onHandleIntent continues only after it ends. It polls up to 100
					// times at 100 ms each and stops as soon as a positive size has been written.
					for (int i = 0; i < 100; i++) {
						if (mTotalSize <= 0) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
				}
			}).run();
			 
			 // If the size is still zero after the wait, the size table is left untouched.
			 if (mTotalSize > 0) {
				 RecordDatabase.getInstance().sizeDatabase.updateRecord(id, mTotalSize);
			 }

			 List<VirusRecord> records = new LinkedList<VirusRecord>();
			 records.add(record);
			 // Scans a single-element list; the scanner sets the record's safe type, which decides
			 // between the alert dialog and the notification.
			 VirusScanner scanner = new VirusScanner(this, null);
			 scanner.scan(records);
			 
			 record.setScanType(2);
			 // A safe type of 2 stores the record in the virus table and opens
			 // VirusDialogActivity; every other value leads to the notification.
			 if (record.getSafeType() == 2) {
				 RecordDatabase.getInstance().virusDatabase.updateRecord(record);
				 
				 Intent it = new Intent(ScanService.this, VirusDialogActivity.class);
				 // NEW_TASK is required to start an activity from a service context, and
				 // SINGLE_TOP routes a repeat detection to onNewIntent of an alert that is already
				 // on top.
				 it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP | 
						 Intent.FLAG_ACTIVITY_NEW_TASK);
				 it.putExtra("APPMANAGER_PACKAGENAME", record.getPackageName());
				 startActivity(it);
			 } else {
				 sendCustomNotification(record);
			 }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/** 发出Notification的Method */
    private void sendCustomNotification(VirusRecord record) {
        if (record == null) {
        	return;
        }
        
        // No notification is sent without a size from the observer.
        if (mTotalSize == 0) {
        	return;
        }
  
        String content = String.format(getResources().getString(R.string.notification_use_detail),
        		SizeUtil.makeSizeToString(mTotalSize));
        
		
            try {
            	//建立消息通知建造者
            	NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            	
                //对Builder进行配置
            	try {
                	builder.setSmallIcon(R.mipmap.ic_notification_white);
                } catch (Exception e) {
                	builder.setSmallIcon(getApplicationInfo().icon);
                }
                
                //设置内容的View
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_app);
                builder.setContent(remoteViews);
                remoteViews.setImageViewBitmap(R.id.notification_app_icon, PicUtil.drawableToBitmap(record.getIconDrawable()));

                remoteViews.setTextViewText(R.id.notification_app_name, String.format(
                		getResources().getString(R.string.notification_is_safe), record.getAppName()));
                remoteViews.setTextViewText(R.id.notification_app_comment, content);
                
                Intent intent = new Intent(this, AppShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                AppShowRecord showRecord = new AppShowRecord(mTotalSize, record.getFilePath(), 
                		record.getPackageName());
                Bundle bundle = new Bundle();
				bundle.putParcelable("AppShowRecord", showRecord);
				intent.putExtras(bundle);
                // Request code 2 with FLAG_UPDATE_CURRENT replaces the extras of an earlier
                // pending intent with the same code, so tapping opens the latest record.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(getApplicationContext(),2,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                
                //设置点击之后Notification自动消失
                builder.setAutoCancel(true);
                //发出消息
                NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                // Reusing notification id 2 replaces the previous scan notification instead of
                // adding another.
                notificationManager.notify(2, builder.build());
				
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

	
	/**
	 * Receives package statistics and stores the sum of the cache, external cache, code and data
	 * sizes; for example, 1,000 + 0 + 5,000 + 2,000 bytes give 8,000.
	 */
	private class PkgSizeObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			
			if (pStats == null) {
				return;
			}
			
			try {
				long cacheSize = pStats.cacheSize;
				long externalCacheSize = pStats.externalCacheSize;
				long codeSize = pStats.codeSize;
				long dataSize = pStats.dataSize;
				long totalSize = cacheSize + externalCacheSize + codeSize + dataSize;
				
				mTotalSize = totalSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Calls the package manager's getPackageSizeInfo method through reflection with a new
	 * observer. Any failure is only printed, which leaves mTotalSize at zero so the caller's wait
	 * runs to its limit.
	 */
	private void getPkgSize(String pkgName) {
		if (pkgName == null) {
			return;
		}
		
		try {
			PackageManager pManager = getApplicationContext().getPackageManager();
			Method getPackageSizeInfoMethod = pManager.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfoMethod.invoke(pManager, pkgName,
					new PkgSizeObserver());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
