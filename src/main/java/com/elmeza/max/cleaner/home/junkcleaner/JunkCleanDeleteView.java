/*
 * Shows a shrinking junk-size figure while the marked junk files are deleted in the background,
 * then opens the safe screen. cleanFile stores the list and totals, shows the starting size and
 * starts two threads. One thread deletes files and may clear cache, lowering the shared volatile
 * mAnimDelSize. The other eases the displayed size toward zero and posts each formatted value
 * through MyHandler, which sets the text. At zero, or with nothing to clean, it starts
 * SafeActivity and finishes the hosting JunkCleanActivity; stop() makes both threads quit early.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.max.util.SizeUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自定义的View
 * 用于显示执行动画和清理实际垃圾
 */

public class JunkCleanDeleteView extends RelativeLayout {
    /**
     * Message code that MyHandler matches before updating the size text.
     */
    private final int ANIMDELETE = 4;
    private Context mContext;
    /** 主布局 **/
    private ViewGroup mViewGroup;
    private View mView;
    /** 句柄 **/
    private MyHandler mHandler;
    private TextView mTextNum = null;
    /**
     * Bytes still left to delete: set by the cleaning thread, read by the animation thread, hence
     * volatile.
     */
    private volatile long mAnimDelSize = 0;
    /** 垃圾列表 ***/
    private CopyOnWriteArrayList<JunkRecord> mArrayList = new CopyOnWriteArrayList<JunkRecord>();

    /** 泛指缓存 **/
    private boolean mCache = false;
    /** 缓存清理接口 ***/
    private CleanClass mCleanClass = null;
    /** 垃圾个数 **/
    private int mDelCnt = 0;
    /** 垃圾大小 **/
    private long mDelSize = 0;
    /** 该线程是否停止 **/
    private volatile boolean stop = false;
    /**
     * Both worker threads poll this flag.
     */
    public void stop() {
        stop = true;
    }
    public JunkCleanDeleteView(Context context) {
        super(context);
        mContext = context;
        // Every constructor inflates the layout here, so mTextNum and mHandler exist before
        // cleanFile is called.
        setView();
    }
    public JunkCleanDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public JunkCleanDeleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }
    private void setView() {
        mViewGroup = this;
        mView = inflate(mContext, R.layout.home_junk_activity_delete, mViewGroup);

        // The no-argument Handler binds to the Looper of the thread that builds the view, so
        // messages from the worker threads are handled there.
        mHandler = new MyHandler();
        mTextNum = (TextView) mView.findViewById(R.id.text_junk_num);
        // Kept hidden until cleanFile has a size to show.
        mTextNum.setVisibility(View.GONE);
    }
    Runnable mCleanRunnable= new Runnable() {
        @Override
        public void run() {
            // With no count, size or records, nothing is deleted and mAnimDelSize stays 0.
            if (mDelSize > 0 && mDelCnt > 0 && mArrayList.size() > 0) {
                mAnimDelSize = mDelSize;
                //清理文件
                for (int i = 0; i < mArrayList.size(); i++) {
                    // Checked once per record, so a record being deleted still finishes.
                    if(stop)
                        return;
                    JunkRecord record = mArrayList.get(i);
                    if (record.isdel && record.file != null && record.type != FileSuffix.FILE_SUFFIX_CACHE) {
                        // The length is read before deleting, because a deleted file no longer
                        // reports its size.
                        long length = record.file.length();
                        if (FileUtil.deleteFileByFile(getContext(),record.file)) {
                            // Only sizes of files that were actually deleted are subtracted, so
                            // failed deletions stay counted.
                            mAnimDelSize -= length;
                        }
                    }

                    //根据需要清理缓存垃圾
                    if (mCache) {
                        // mCleanClass must be non-null whenever cache is passed as true.
                        mCleanClass.clearAllCache(new cacheListener() {
                            @Override
                            public void cacheClearFinish() {
                                // Once the cache is cleared, the animation target drops to zero.
                                mAnimDelSize = 0;
                            }
                        });
                    }
                }
            }
        }

    };

    Runnable mAnimDelSizeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDelSize > 0 && mDelCnt > 0) {

                float step = 0;

                long latestSize = mDelSize;

                try {
                    // Shows the full size for one second before counting down.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while(!stop){
                    final int steps = 24;
                    // Moves one 24th of the gap to the target per tick, at least 1: from 2400
                    // toward 0 the step is 100, giving 2300, then about 95.8, giving 2204.
                    step = (float) Math.abs(latestSize - mAnimDelSize) / steps;
                    if (step < 1) {
                        step = 1;
                    }

                    // Zero is only reached after the clamp below, so the last value shown is 0
                    // before the screen changes.
                    if (latestSize == 0) {
                        Intent intent = new Intent(mContext, SafeActivity.class);
                        mContext.startActivity(intent);
                        ((JunkCleanActivity) mContext).finish();
                        return;
                    }

                    // The value always drops by at least one step, even after passing the target.
                    latestSize = (long) (latestSize - step);
                    if (latestSize < 0) {
                        latestSize = 0;
                    }
                    String latestSizeString = SizeUtil.makeSizeToString(latestSize);

                    /* 发送给UI更新信息 */
                    Message message = Message.obtain();
                    message.what = ANIMDELETE;
                    Bundle data = new Bundle();
                    data.putString("latestSize", latestSizeString);
                    message.setData(data);
                    // The text is set in MyHandler, not on this worker thread.
                    mHandler.sendMessage(message);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Nothing to clean: unless stopped, it goes straight to the safe screen.
                if(stop)
                    return;
                Intent intent = new Intent(mContext, SafeActivity.class);
                mContext.startActivity(intent);
                ((JunkCleanActivity) mContext).finish();
            }

        }
    };
    /**
     * @param delcnt     垃圾个数
     * @param delsize    垃圾大小
     * @param arrayList  垃圾列表
     * @param cache      泛指缓存
     * @param cleanClass 缓存清理接口
     */
    public void cleanFile(int delcnt, long delsize, CopyOnWriteArrayList<JunkRecord> arrayList, boolean cache, CleanClass cleanClass) {

        // Stored before either thread starts, so both read these values.
        mArrayList = arrayList;
        mCache = cache;
        mCleanClass = cleanClass;
        mDelCnt = delcnt;
        mDelSize = delsize;


        mTextNum.setVisibility(View.VISIBLE);
        mTextNum.setText(SizeUtil.makeSizeToString(mDelSize));

        // Both threads start at once; the animation only reads mAnimDelSize, set by the cleaning
        // thread.
        new Thread(mCleanRunnable).start();

        new Thread(mAnimDelSizeRunnable).start();
    }

    /**
     * 用于更新UI
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ANIMDELETE) {
                Bundle data = msg.getData();
                mTextNum.setText(data.getString("latestSize"));
            }
        }
    }

    /**
     * Passed to CleanClass.clearAllCache, which calls cacheClearFinish when cache clearing is
     * done.
     */
    public interface cacheListener {
        public void cacheClearFinish();
    }

}
