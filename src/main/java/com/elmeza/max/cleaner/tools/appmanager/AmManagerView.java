/*
 * Scans storage for .apk files, sorts them into installed and not-installed groups, and shows them
 * in a floating-group expandable list with buttons to install or delete the checked entries.
 * refreshAll clears the earlier results, shows a spinning progress image and starts a background
 * thread that fills the lists through AppManagerUtil. That thread then posts a message whose
 * handler hands the lists to the adapter and swaps the spinner back for the list. The mRefreshing
 * flag allows only one scan at a time.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.util.AppUtil;
import com.elmeza.max.cleaner.max.util.FileUtil;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisRecord;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisUtil;
import com.elneren.lib.expandablelistview.FloatingGroupExpandableListView;
import com.elneren.lib.expandablelistview.WrapperExpandableListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AmManagerView extends FrameLayout {
    //进度圈
    private ImageView mImageView;
    //进度圈动画
    private RotateAnimation mRotateAnimation;
    //自定义ExpandableListView
    private FloatingGroupExpandableListView mGroupListView;
    //列表布局容器
    private LinearLayout mLinearLayout;

    private Context mContext;
    private ViewGroup mViewGroup;
    private View mView;

    /**
     * Holds the selection that both buttons read; it is wrapped in WrapperExpandableListAdapter
     * before being attached to the list.
     */
    private ManagerAdapter mAdapter;

    /**
     * Receives apk info between removeApkList and the installed and not-installed queries, so its
     * contents depend on the call order in refreshAll and getData.
     */
    private AppManagerUtil mAppManagerUtil;
    private SpaceAnalysisUtil mSpaceAnalysisUtil;
    /**
     * Records from the latest scan; null until the first scan has run.
     */
    private LinkedList<SpaceAnalysisRecord> mList;
    private List<AppRecord> mInstalledList;
    private List<AppRecord> mNotInstalledList;
    private MyHandler mMyHandler;
    private final int MSG_SHOW = 1;
    /**
     * Set by refreshAll and cleared only in the handler once results are shown, so refreshAll
     * calls in between return at once.
     */
    private boolean mRefreshing = false;

    public AmManagerView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public AmManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public AmManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    public void setView() {
        mViewGroup = this;
        // Passing this view as the root attaches the inflated layout directly inside it.
        mView = View.inflate(mContext,
                R.layout.tools_am_manager_in,
                mViewGroup);
        mImageView = (ImageView) findViewById(R.id.am_manager_in_loading);
        mLinearLayout = (LinearLayout) findViewById(R.id.am_manager_in_ll);
        mGroupListView = (FloatingGroupExpandableListView) findViewById(R.id.am_manager_in_glv);
        //去掉ExpandableListView 自带的展开箭头
        mGroupListView.setGroupIndicator(null);

        // One full turn about the image centre per second, repeating until the handler calls
        // clearAnimation.
        mRotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mImageView.setAnimation(mRotateAnimation);

        // 初始化Handler
        mMyHandler = new MyHandler();
        //初始化listview适配器
        mAdapter = new ManagerAdapter(mContext);

        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
        mGroupListView.setAdapter(wrapperAdapter);
        mAppManagerUtil = new AppManagerUtil(mContext);

        findViewById(R.id.am_manager_in_install).setOnClickListener(mInstallListener);
        findViewById(R.id.am_manager_in_delete).setOnClickListener(mDeleteListener);
    }

    /**
     * Runs on the scan thread; it touches no views and leaves its results in fields for the
     * handler to read.
     */
    private void getData() {
        mSpaceAnalysisUtil = new SpaceAnalysisUtil(mContext);
        mList = mSpaceAnalysisUtil.scanAllFileByString(".apk");
        if (mList != null && mList.size() > 0) {
            // Each found file is passed to AppManagerUtil, which the two list queries below then
            // read from; null records are skipped.
            for (SpaceAnalysisRecord ap : mList) {
                if (ap != null)
                    mAppManagerUtil.updateApkInfo(new File(ap.getPath()));
            }
        }
        mInstalledList = mAppManagerUtil.getInstalledApkList();
        mNotInstalledList = mAppManagerUtil.getNotInstalledApkList();
    }

    public void refreshAll() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // Runs before the scan thread starts, so it cannot overlap the updateApkInfo calls made
        // during the scan.
        mAppManagerUtil.removeApkList();
        mImageView.setVisibility(View.VISIBLE);
        mLinearLayout.setVisibility(View.GONE);
        mImageView.startAnimation(mRotateAnimation);
        mThread = new ScanThread();
        mThread.start();
    }

    private Thread mThread;

    /**
     * Before the first refreshAll, mThread is null, and the resulting exception is caught here. The
     * interrupt flag is not checked inside run, so getData still runs to the end and the result is
     * still posted.
     */
    public void stop() {
        try {
            mThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts MSG_SHOW once getData returns; the handler, not this thread, updates the views.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            getData();
            Message message = Message.obtain();
            message.what = MSG_SHOW;
            mMyHandler.sendMessage(message);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                //清除Adapter 中选中的数据
                mAdapter.notifyCleanSelected();
                mAdapter.setInstalledList(mInstalledList);
                mAdapter.setNotInstalledList(mNotInstalledList);
                // A fresh wrapper is attached so the list is rebuilt from the new data.
                WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
                mGroupListView.setAdapter(wrapperAdapter);
                mImageView.clearAnimation();
                mImageView.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                // Reset last, so refreshAll is enabled again only once the results are on screen.
                mRefreshing = false;
            }
        }
    }

    private OnClickListener mInstallListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Collects the file path of each checked record; all paths go to
                // AppUtil.installApp in a single call.
                List<AppRecord> selectedList = mAdapter.getSelectedList();
                List<String> pathList = new ArrayList<>();
                if (selectedList != null && selectedList.size() > 0) {
                    for (AppRecord ap : selectedList) {
                        pathList.add(ap.getFilePath());
                    }
                    AppUtil.installApp(mContext, pathList, 98);
                } else {
                    // With nothing checked, only a toast is shown and nothing is installed.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.am_select_install), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnClickListener mDeleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                List<AppRecord> selectedList = mAdapter.getSelectedList();
                if (selectedList != null && selectedList.size() > 0) {
                    for (AppRecord ap : selectedList) {
                        // Each checked file is deleted from storage; notifyDelete then lets the
                        // adapter update the list once, after the loop.
                        FileUtil.deleteFileByPath(mContext, ap.getFilePath());
                        if (mList.contains(ap)) {
                            mList.remove(ap);
                        }
                    }
                    mAdapter.notifyDelete();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.am_select_delete), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
