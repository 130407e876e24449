/*
 * Drives a RAM gauge and a memory boost. Refresh posts a runnable on mHandler that redraws the
 * used-memory percent and text every second until stopFresh or stop is called. A boost runs on a
 * worker thread, invokes an external executable, then shows a toast with the freed size and
 * restarts the refresh loop. Both need the three-argument constructor, since they write to the
 * progress view and text view.
 */
package com.elmeza.max.cleaner.home.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.MyApplication;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.util.SizeUtil;

public class BoostUtil {
    /**
     * Bound to the looper of the thread that builds this object, so the refresh and toast
     * runnables run there.
     */
    private Handler mHandler = new Handler();

    private long mTotalMem = 0;
    private volatile boolean mBoosting = false;
    private volatile boolean mFreshing = false;
    private volatile boolean mFinished = false;
    private ActivityManager mActivityManager = null;
    private CircleProgressView circleProgressView;
    private Context context;

    private String mFreeMem = "0M";

    private TextView ramText;

    private Runnable mMemoryRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFreshing && !mFinished) {
                long availMem = getAvailMem();
                // Used share in whole percent: with 4096 MiB total and 1024 MiB free, 3072 * 100 /
                // 4096 is 75.
                long percent = (mTotalMem - availMem) * 100 / mTotalMem;
                circleProgressView.progressTo((int) percent);
                ramText.setText(String.format("%s : %sM/%sM", context.getResources().getString(R.string.boost_ram_used), (mTotalMem - availMem) / 1024 / 1024, mTotalMem / 1024 / 1024));
                // Reschedules itself, so the loop lasts until one of the two flags is set.
                mHandler.postDelayed(mMemoryRefreshRunnable, 1000);
            }
        }
    };

    private Runnable mBoostRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread; if free memory fell during the boost the delta is
            // negative and is shown as zero.
            long freeMembyte = boost();
            freeMembyte = (freeMembyte < 0) ? 0 : freeMembyte;
            mFreeMem = SizeUtil.makeSizeToString(freeMembyte);

            int percent = (int) ((mTotalMem - getAvailMem()) * 100 / mTotalMem);
            circleProgressView.setProgress(percent);

            mHandler.postDelayed(mFreeMemToast, 500);
            mHandler.postDelayed(mMemoryRefreshRunnable, 1000);
            // Clearing mFreshing here lets the refresh posted above run again even if stopFresh
            // was called during the boost.
            mBoosting = false;
            mFreshing = false;
        }
    };

    private Runnable mFreeMemToast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, Html.fromHtml(String.format(context.getResources().getString(R.string.boost_free_memory), mFreeMem)), Toast.LENGTH_SHORT).show();
        }
    };

    public BoostUtil(Context context) {
        this.context = context;
        this.mActivityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        this.mTotalMem = getTotalMem();
    }

    public BoostUtil(Context context, CircleProgressView progressView, TextView ramText) {
        this.circleProgressView = progressView;
        this.context = context;
        this.mActivityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        this.mTotalMem = getTotalMem();
        this.ramText = ramText;
    }

    public void startRefreshThread() {
        mHandler.post(mMemoryRefreshRunnable);
    }

    /**
     * mBoosting keeps a second worker from starting until the first finishes; after stop no boost
     * starts.
     */
    public void startBoostThread() {
        if (!mBoosting && !mFinished) {
            mBoosting = true;
            new Thread(mBoostRunnable).start();
        }
    }

    public void stopFresh() {
        mFreshing = true;
    }

    public boolean isFresh() {
        return mFreshing;
    }

    public void stop() {
        mBoosting = false;
        mFinished = true;
    }

    public long getTotalMem() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    public long getAvailMem() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * Asks the executable to free a target in whole MiB and returns the change in available bytes
     * measured around the blocking call; a failed launch is ignored and the change is still
     * measured.
     */
    public long boost() {
        long maxMem = 100L * 1024 * 1024 * 9;

        // free 80% of the available memory, capped at maxMem
        long needFree = (long) (getAvailMem() * 0.8);
        if (needFree > maxMem) {
            needFree = maxMem;
        }

        // Target in MiB: with 2048 MiB free, 80% is about 1638 MiB, which is capped at maxMem (900
        // MiB) and passed as 900.
        needFree = needFree / 1024 / 1024;

        long lastAvailMem = getAvailMem();
        Process process;
        try {
            process = Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + needFree);
            process.waitFor();
        } catch (Exception e) {

        }

        long afterAvailMem = getAvailMem();

        return afterAvailMem - lastAvailMem;
    }


}
