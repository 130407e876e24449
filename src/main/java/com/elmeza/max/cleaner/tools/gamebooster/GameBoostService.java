/*
 * Runs a one-shot memory boost in the background for GameBoostActivity. onCreate reads memory
 * totals, reports available memory to the static callback and starts a worker thread. The worker
 * runs the boost executable once with a megabyte limit, reports available memory again and stops
 * the service. The static stop flag, raised by StopBoost, makes the worker skip the final report.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elmeza.max.cleaner.MyApplication;

public class GameBoostService extends Service {
    /**
     * Static so that the activity can register it before the service instance exists; it is held
     * until the next setCallback replaces it.
     */
    static GameBoostProxy gameBoostProxy;
    /**
     * Reset to false on each onCreate so that a stop from an earlier run does not cancel the new
     * one.
     */
    static boolean stop;
    private String mFreeMem = "0M";
    private ActivityManager mActivityManager;
    private int count = 1;
    private long totalMem;

    @Override
    public void onCreate() {
        stop = false;
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        totalMem = getTotalMem();
        // GameBoostActivity sets the callback right after startService, before this runs. Without
        // one, as when the system restarts the service in a fresh process, nothing can set it
        // while this holds the main thread, so the service stops.
        if (gameBoostProxy == null) {
            stopSelf();
            return;
        }
        try {
            while (gameBoostProxy == null) {
                Thread.sleep(100);
            }
            gameBoostProxy.GameBoostStart(getAvailMem());
            boostThread.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private long getTotalMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    private long getAvailMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    private long boost() {
        long needSize = getAvailMem();
        // Capped at 2000 MB; 2000*1024*1024 = 2,097,152,000 still fits in an int. With 3 GB
        // available, the limit passed is 2000.
        needSize = needSize > 2000 * 1024 * 1024 ? 2000 * 1024 * 1024 : needSize;

        long limitMb = needSize / 1024 / 1024;

        try {
            // The limit is passed as the executable's single argument in whole megabytes, and
            // waitFor blocks the worker until the process exits; failures are only logged.
            Process p = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + limitMb);
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    Thread boostThread = new Thread(new Runnable() {
        public void run() {
            // count is 1, so the loop runs boost once unless stop was already set.
            for (int i = 0; i < count; i++) {
                if (stop) {
                    break;
                }
                try {
                    boost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stop) {
                stopSelf();
            } else {
                gameBoostProxy.GameBoostFinish(getAvailMem());
                stopSelf();
            }
        }
    });

    Thread autoBoostThread = new Thread(new Runnable() {
        public void run() {
            while (true) {
                try {
                    long free = getAvailMem();
                    // Boosts only when free memory is both under 300 MB and under 30% of total
                    // memory, checked every 60 seconds.
                    if (free < 300 * 1024 * 1024 && free < totalMem * 0.3) {
                        boost();
                    }
                    Thread.sleep(60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    //设置回调接口
    public static void setCallback(GameBoostProxy proxy) {
        gameBoostProxy = proxy;
    }

    //停止后台服务
    public static void StopBoost() {
        stop = true;
    }
}
