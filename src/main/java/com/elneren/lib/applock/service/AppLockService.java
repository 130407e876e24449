/*
 * Background service that watches which app is in the foreground and opens a lock screen over
 * tracked apps that are still locked. onCreate loads the tracked packages into an in-memory map,
 * where false means locked and true means unlocked for now. It also arms a repeating alarm that
 * keeps starting the service, and starts a handler loop on its own thread that polls every 230 ms.
 * Commands sent through startService add, remove, lock or unlock packages, toggle the lock switch,
 * or reload the list. Turning the screen off or showing the keyguard relocks every tracked app,
 * and mIsStartActivity stops the loop from opening the lock screen again until the flag is
 * cleared.
 */
package com.elneren.lib.applock.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.elneren.lib.applock.config.LockAppShare;
import com.elneren.lib.applock.config.MessageProtocol;
import com.elneren.lib.applock.config.SettingShare;
import com.elneren.lib.applock.helper.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLockService extends Service {
    private static final String TAG = "AppLockService";
    private final int MSG_CHECK_FG_APP = 1;
    /**
     * Polling period in milliseconds; each check schedules the next one with this delay.
     */
    private final int MONITOR_INTERVAL = 230;
    private static HandlerThread mMonitorThread;
    private ActivityManager mActivityManager;
    private KeyguardManager mKeyguardManager;
    private PowerManager mPowerManager;
    private List<ActivityManager.RunningTaskInfo> mRunningTasks;
    private static Handler mHandler;
    /**
     * Set when the lock screen has just been launched, so later polls do not launch it again;
     * every start command and every screen lock clear it.
     */
    private static boolean mIsStartActivity;
    /**
     * Makes resetUnlockStatus relock the map only once while the screen stays locked; every start
     * command clears it, so the next screen lock relocks again.
     */
    private Boolean mIsResetList = false;
    private static Class mLockActivityClass;
    /**
     * Master switch for locking: while it is false, shouldLock never asks for the lock screen. It
     * is loaded from settings with a default of true and changed by the swift command.
     */
    private Boolean mPasswordSwift = false;


    /**
     * Tracked packages mapped to their unlock state: false means the app must be locked when it
     * comes to the front, true means it was unlocked. A concurrent map is used because start
     * commands run on the main thread while the monitor thread reads and resets the map.
     */
    private ConcurrentHashMap<String, Boolean> mAppUnlockStatus;

    public class Connection extends Binder {
        public AppLockService getService() {
            return AppLockService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "--------------AppLockService---------------onCreate");

        // The map must exist before the monitor loop starts, because the first poll reads it.
        initLockList();
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mMonitorThread = new HandlerThread("AppLockerMonitorThread");
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        mMonitorThread.start();

        // Keeps the service being started by a repeating alarm; the alarm is only armed if no
        // matching pending intent already exists.
        setServiceAlarm(getApplicationContext(), true);

        // Bound to the monitor thread's looper, so polling and the activity launch never run on
        // the main thread.
        mHandler = new Handler(mMonitorThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CHECK_FG_APP) {
                    boolean isScreenLocked = false;
                    try {
                        // A locked keyguard or a dark screen counts as a locked device: all apps
                        // are relocked and this poll skips the foreground check. Errors from
                        // either system call are ignored, and the poll then carries on as if the
                        // device were unlocked.
                        if (mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode()
                                || mPowerManager != null && !mPowerManager.isScreenOn()) {

                            resetUnlockStatus();
                            isScreenLocked = true;
                        }
                    } catch (Exception e) {
                    }
                    if (!isScreenLocked) {
                        String foregroundApp = getForegroundApp();
                        if (shouldLock(foregroundApp)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("com.maxcleaner.applock.LockActivity");
                                intent.putExtra(MessageProtocol.ACTION_DATA_KEY, foregroundApp);
                                // NEW_TASK is required to start an activity from a service
                                // context, and the foreground package travels in the data extra.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Rescheduled after every message, whether or not the device was locked and even
                // if the launch failed, so the loop runs until the thread quits.
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_FG_APP, MONITOR_INTERVAL);
            }
        };

        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CHECK_FG_APP);
        }

    }

    public static void setLockActivityClass(Class lockActivityClass) {
        mLockActivityClass = lockActivityClass;
    }

    /**
     * With isOn, the alarm restarts this service every 1000 ms from now, using RTC so it does not
     * wake the device; with isOn false, both the alarm and the pending intent are cancelled.
     */
    private static void setServiceAlarm(Context context, boolean isOn) {
        Intent intent = new Intent(context, AppLockService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            if (!isServiceAlarmOn(context)) {
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, pendingIntent);
            }
        } else {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private static boolean isServiceAlarmOn(Context context) {
        Intent intent = new Intent(context, AppLockService.class);
        // FLAG_NO_CREATE returns null instead of making a new pending intent, so a non-null result
        // means an identical one already exists.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "--------------AppLockService---------------onStartCommand");

        // Both flags are cleared on every start, including starts from the repeating alarm, whose
        // intent carries no action extra and so reaches the switch with action -1.
        mIsStartActivity = false;
        mIsResetList = false;
        // A null intent carries no command, so only the two flags change.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        int action = intent.getIntExtra(MessageProtocol.ACTION_KEY, -1);
        switch (action) {
            case MessageProtocol.ACTION_VALUE_ADD:
                // add the app as locked if it is not tracked yet
                String addedPackage = intent.getStringExtra(MessageProtocol.ACTION_DATA_KEY);
                if (addedPackage != null) {
                    // Unlike the lock command, adding keeps an existing unlock state; only a
                    // package not yet tracked starts locked.
                    if (mAppUnlockStatus.get(addedPackage) == null) {
                        mAppUnlockStatus.put(addedPackage, false);
                    }
                }
                break;
            case MessageProtocol.ACTION_VALUE_REMOVE:
                // stop tracking the app
                String removedPackage = intent.getStringExtra(MessageProtocol.ACTION_DATA_KEY);
                if (removedPackage != null) {
                    mAppUnlockStatus.remove(removedPackage);
                }
                break;
            case MessageProtocol.ACTION_VALUE_LOCK:
                String lockedPackage = intent.getStringExtra(MessageProtocol.ACTION_DATA_KEY);
                if (lockedPackage != null) {
                    mAppUnlockStatus.put(lockedPackage, false);
                }
                break;
            case MessageProtocol.ACTION_VALUE_UNLOCK:
                // mark the app as unlocked
                String unlockedPackage = intent.getStringExtra(MessageProtocol.ACTION_DATA_KEY);
                if (unlockedPackage != null) {
                    mAppUnlockStatus.put(unlockedPackage, true);
                }
                break;
            case MessageProtocol.ACTION_VALUE_SWIFT:
                // A missing extra keeps the current switch value.
                mPasswordSwift = intent.getBooleanExtra(MessageProtocol.ACTION_DATA_KEY, mPasswordSwift);
                break;
            case MessageProtocol.ACTION_VALUE_INIT:
                // Rebuilds the map from storage, which discards every unlock state held in memory
                // and rereads the switch.
                initLockList();
                break;
            case MessageProtocol.ACTION_VALUE_LOCK_MORE:
                // mark several apps as locked
                String[] packageNames = intent.getStringArrayExtra(MessageProtocol.ACTION_DATA_KEY);
                if (packageNames!=null){
                    for (String s : packageNames) {
                        // A null entry in the array makes the concurrent map throw
                        // NullPointerException.
                        mAppUnlockStatus.put(s,false);
                    }
                }
                break;
            case MessageProtocol.ACTION_VALUE_START:
                // Lets a caller set or clear the pending-lock-screen flag directly; a missing
                // extra clears it.
                mIsStartActivity = intent.getBooleanExtra(MessageProtocol.ACTION_DATA_KEY,false);
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; the next check message is never handled once the looper quits.
        mMonitorThread.quit();
        stopForeground(true);
        sendBroadcast(new Intent("com.maxlib.applock.BootCompleteReceiver"));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        sendBroadcast(new Intent("com.maxlib.applock.BootCompleteReceiver"));
    }

    private void resetUnlockStatus() {
        mIsStartActivity = false;
        // Example: the screen turns off while the map is {a:true, b:false}; the first poll sets
        // both entries to false and sets the flag, and later polls skip the loop until a start
        // command clears the flag.
        if (!mIsResetList) {
            for (Map.Entry<String, Boolean> lockInfo : mAppUnlockStatus.entrySet()) {
                lockInfo.setValue(false);
            }
            mIsResetList = true;
        }
    }

    private void initLockList() {
        LockAppShare appShare = new LockAppShare(this);
        List<String> lockList = appShare.getLockList();
        // Every stored package starts locked; an exception while filling stops the loop and keeps
        // whatever was added so far.
        mAppUnlockStatus = new ConcurrentHashMap<>();
        int size = lockList.size();
        try {
            for (int i = 0; i < size; i++) {
                mAppUnlockStatus.put(lockList.get(i), false);
            }
        } catch (Exception e) {
        }
        SettingShare settingShare = new SettingShare(this);
        // Defaults to true, so locking is on unless the setting was saved as false.
        mPasswordSwift = settingShare.getBoolean(SettingShare.KEY_SWIFT, true);
    }

    private boolean shouldLock(String foregroundApp) {
        if (foregroundApp == null)
            return false;
        if (!mPasswordSwift)
            return false;
        // Example: with map {a:false}, foreground a and no lock screen pending, the flag is set
        // and true is returned; the next poll returns false until the flag is cleared. Untracked
        // packages and unlocked ones (true) never lock.
        if (mAppUnlockStatus.get(foregroundApp) != null
                && mAppUnlockStatus.get(foregroundApp).equals(false)
                && !mIsStartActivity) {
            mIsStartActivity = true;
            return true;
        }
        return false;
    }

    private String getForegroundApp() {
        // android 5.0 之后必须使用 UsageStatsManager 才能获取到包名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UsageStatsManager service = (UsageStatsManager) getApplicationContext().getSystemService(USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                // the most recently used app within the last 10 seconds
                List<UsageStats> stats = service.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                        endTime - 1000 * 10, endTime);
                if (stats != null && !stats.isEmpty()) {
                    UsageStats currentStats = null;
                    for (UsageStats usageStats : stats) {
                        if (currentStats == null || currentStats.getLastTimeUsed() < usageStats.getLastTimeUsed()) {
                            currentStats = usageStats;
                        }

                    }
                    return currentStats.getPackageName();
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                // Before Lollipop, the top task from getRunningTasks(1) gives the foreground
                // package; an empty list throws and is caught as null.
                mRunningTasks = mActivityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo mRunningTaskInfo = mRunningTasks.get(0);
                if (mRunningTaskInfo.numActivities <= 0)
                    return null;
                return mRunningTaskInfo.topActivity.getPackageName();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
