/*
 * Starts BoostService on a broadcast only when the BOOST_AUTO preference is on (it defaults to
 * true) and more than three hours have passed since the BOOST_TIME stamp. It stores the new stamp
 * before the service starts.
 */
package com.elmeza.max.cleaner.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmeza.max.cleaner.max.util.PreferencesUtil;

public class BoostReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long boosttime = PreferencesUtil.getPreferences(context, BOOST_TIME, 0L);
        boolean autoBoostEnabled = PreferencesUtil.getPreferences(context, "BOOST_AUTO", true);
        if (!autoBoostEnabled) {
            return;
        }
        // Three hours is 10,800,000 ms. A broadcast 3.5 hours after the last boost gives
        // 12,600,000 ms and passes. A stored stamp of 0 lets the first broadcast pass.
        if ((System.currentTimeMillis() - boosttime) > 3*60*60*1000/* 3*60*60*1000 */) {
            PreferencesUtil.setPreferences(context, BOOST_TIME, System.currentTimeMillis());
            final Intent i = new Intent();
            i.setClass(context, BoostService.class);
            context.startService(i);
        }
    }

    // 数据的保存
    private final String BOOST_TIME = "BOOST_TIME"; // 上次进行一键加速的时间戳
}
