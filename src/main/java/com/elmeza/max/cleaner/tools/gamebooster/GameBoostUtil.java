/*
 * Runs an external boost executable several times and reports how much available memory grew, as a
 * percentage plus 31. start() reads a baseline from ActivityManager and calls boost() up to count
 * times. Each boost() passes the executable a megabyte target taken from the memory free at that
 * moment. The static stop flag, reset by the context constructor, can end the loop early, and the
 * getInstance methods share one lazily built instance.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.app.ActivityManager;
import android.content.Context;

import com.elmeza.max.cleaner.MyApplication;

public class GameBoostUtil {
    /**
     * Built by whichever getInstance call comes first; a context passed to later calls is ignored.
     */
    private static volatile GameBoostUtil gameBoostUtil = null;
    static boolean stop = false;

    private int count = 3;
    private long min = 31;

    private ActivityManager mActivityManager;
    private long totalMem;

    public GameBoostUtil(Context context) {
        if (context != null) {
            stop = false;
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            totalMem = getTotalMem();
        }
    }

    public static GameBoostUtil getInstance(Context context) {
        if (gameBoostUtil == null) {
            gameBoostUtil = new GameBoostUtil(context);
        }
        return gameBoostUtil;
    }

    public static GameBoostUtil getInstance() {
        if (gameBoostUtil == null) {
            // An instance built here has no ActivityManager, so start() on it fails in getAvailMem
            // and returns min.
            gameBoostUtil = new GameBoostUtil(null);
        }
        return gameBoostUtil;
    }

    public long start() {
        long resultVal;

        try {
            // Local, so boosts running at once on the shared instance keep their own baseline.
            long startSize = getAvailMem();

            for (int i = 0; i < count; i++) {
                if (stop) {
                    return min;
                }
                boost();
            }

            // Growth as a whole percentage of the baseline, plus 31: 1000 MB free before and 1100
            // MB after gives 100*100/1000 + 31 = 41. A zero baseline throws and lands in the
            // catch.
            resultVal = ((getAvailMem()-startSize)*100)/startSize + 31;
        } catch (Exception e) {
            resultVal = min;
        }

        return resultVal;
    }

    private long getTotalMem() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private long getAvailMem() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    private void boost() {
        long curMem = getAvailMem();
        final long twoThousandMB = 2000L * 1024 * 1024;
        final double targetMemPercentage = .98;
        // Aim at 98% of what is free now, capped at 2000 MB: 1000 MB free gives 980, while 3000 MB
        // free gives 2940, which is capped to 2000.
        final long targetMem = (long)(curMem * targetMemPercentage);
        long targetMemMB;

        if (targetMem > twoThousandMB) {
            targetMemMB = twoThousandMB;
        } else {
            targetMemMB =  targetMem;
        }

        // Until here the value is in bytes; the executable receives whole megabytes.
        targetMemMB = targetMemMB / (1024 * 1024);

        try {
            Process proc = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + targetMemMB );
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
