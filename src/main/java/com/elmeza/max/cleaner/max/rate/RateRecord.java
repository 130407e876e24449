/*
 * Builds the title and a randomly chosen message for a rate prompt from string resources.
 * getRateText and getBoostRateText each assemble a fixed list of candidate strings. One candidate
 * in each list embeds the number of days since first install, taken from getTime, and getIndex
 * picks one position at random. The stored context serves every resource and package lookup.
 */
package com.elmeza.max.cleaner.max.rate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elmeza.max.cleaner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RateRecord {

    private Context mContext = null;

    public RateRecord(Context context) {
        this.mContext = context;
    }

    /**
     * Counts days since first install, with the install day as day 1. Installed 36 hours ago gives
     * 129600000 / 86400000 = 1, plus 1, so 2. A clock set before the install time truncates to 0
     * or less and is clamped to 1, and a failed package lookup also yields 1.
     */
    private long getTime(){
        long day = 1;
        try {
            PackageInfo pInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            long installedTime = pInfo.firstInstallTime;
            long currentTime = new Date().getTime();
            long count = (currentTime - installedTime)/(24*60*60*1000) + 1;
            day = count > 0 ? count : 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Returns a uniform index in [0, len), or 0 when len is 0 or less. With index at 0 the modulo
     * is by len + 1, and nextInt already returns a value below len, so i passes through unchanged.
     */
    private int getIndex(int len){
        int index = 0;
        if(len > 0){
            Random random = new Random();
            int i = random.nextInt(len);
            i = i % (len-index+1) + index;
            if(i >= 0 && i < len)
                index = i;
        }
        return index;
    }

    public String getRateTitle(){
        return mContext.getResources().getString(R.string.rate_view_love);
    }

    public String getRateText(){
        List<String> list = new ArrayList<>(Arrays.asList(
                mContext.getResources().getString(R.string.rate_view_select_0),
                mContext.getResources().getString(R.string.rate_view_select_1),
                mContext.getResources().getString(R.string.rate_view_select_2),
                mContext.getResources().getString(R.string.rate_view_select_3),
                mContext.getResources().getString(R.string.rate_view_select_4),
                String.format(mContext.getResources().getString(R.string.rate_view_select_5), String.valueOf(getTime())),
                mContext.getResources().getString(R.string.rate_view_clean)));
        return list.get(getIndex(list.size()));
    }

    public String getBoostRateText(){
        List<String> list = new ArrayList<>(Arrays.asList(
                mContext.getResources().getString(R.string.rate_view_boost),
                mContext.getResources().getString(R.string.rate_view_select_4),
                String.format(mContext.getResources().getString(R.string.rate_view_select_5), String.valueOf(getTime()))));
        return list.get(getIndex(list.size()));
    }
}
