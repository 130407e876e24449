/*
 * Runs one boost per request on the IntentService worker thread. It computes a megabyte count,
 * runs the executable named by MyApplication.sBoostExecutable with that count as its argument, and
 * reads available memory before and after. If memory was gained, it posts a notification with the
 * formatted gain for thirty seconds and then cancels it. Tapping the notification opens
 * MainActivity with IS_FROM_AUTO_BOOST set to true.
 */
package com.elmeza.max.cleaner.auto;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elmeza.max.cleaner.MyApplication;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.util.SizeUtil;

public class BoostService extends IntentService {
    public BoostService() {
        super("HomeService");
    }

    /**
     * Returns the system's available memory in bytes from ActivityManager. It is read once for the
     * target and again before and after the executable runs.
     */
    private long getAvailMem() {
        //可以通过此方法内存信息
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        //availMem单位为byte
        return info.availMem;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long availMem = getAvailMem();
        // The target is 80% of available memory, capped at 900 MB and then turned into whole
        // megabytes. For example, 2,000 MB available gives 1,600 MB, which is capped to 900. 500
        // MB available gives 400.
        long toFree = (long) (availMem * 0.8);
        if (toFree > (900 << 20)) {
            toFree = 900 << 20;
        }
        // Shifting right by 20 divides by 1,048,576 and drops the fraction.
        toFree = toFree >> 20;

        long avaliableBefore = getAvailMem();

        Process p;
        try {
            // waitFor blocks until the process exits, so the next reading sees its effect. If
            // starting or waiting fails, only the stack trace is printed and the readings are
            // still compared.
            p = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + String.valueOf(toFree));
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        long avaliableAfter = getAvailMem();
        long freeMem = avaliableAfter - avaliableBefore;
        // A drop in available memory counts as no gain, and no gain ends the request without a
        // notification.
        if (freeMem < 0) {
            freeMem = 0;
        }
        if (freeMem == 0) {
            return;
        }
        mFreeMem = SizeUtil.makeSizeToString(freeMem);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent;
        String ticker = String.format(getResources().getString(R.string.boost_free_memory_nocolor), mFreeMem);
        long when = System.currentTimeMillis();
        String contentTitle = getResources().getString(R.string.btn_boost);
        String contentText = String.format(getResources().getString(R.string.boost_free_memory_nocolor), mFreeMem);

        Intent intentp = new Intent(this, MainActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("IS_FROM_AUTO_BOOST", true);
        intentp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentp.putExtras(mBundle);
        // A distinct action on each request keeps the PendingIntent from matching and updating an
        // earlier one.
        intentp.setAction(String.valueOf(System.currentTimeMillis()));
        contentIntent = PendingIntent.getActivity(this, 0, intentp, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentText(contentText);
        builder.setContentTitle(contentTitle);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(ticker);
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        try {
            notificationManager.notify(Global.NOTIFICATION_BOOST_SERVICE, notification);
            // The worker thread sleeps 30 seconds between notify and cancel, so queued requests
            // wait behind it.
            Thread.sleep(30000);
            notificationManager.cancel(Global.NOTIFICATION_BOOST_SERVICE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formatted gain used in the ticker and content text. It is written only when the gain is
     * above zero.
     */
    private String mFreeMem = "0M"; // 释放的内存大小
}
