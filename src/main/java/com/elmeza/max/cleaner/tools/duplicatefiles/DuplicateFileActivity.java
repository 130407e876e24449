/*
 * Shows duplicate files found on storage in six swipeable tabs: all, apps, documents, images,
 * audio and video. onCreate builds the tab views and calls refreshAll, which shows a spinning
 * loading icon, hides the tab area and runs a CleanClass scan on a ScanThread. The CleanProxy
 * callbacks collect found files, each tagged with its category, into mAllList. ScanFileDone then
 * has getData turn that list into duplicate records in the dfs table of RecordDatabase and load
 * every tab, and posts MSG_SHOW so MyHandler swaps the spinner for the tabs. Selecting a tab later
 * reloads only that tab from the table.
 */
package com.elmeza.max.cleaner.tools.duplicatefiles;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.junkcleaner.CleanClass;
import com.elmeza.max.cleaner.home.junkcleaner.CleanProxy;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsAllView;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsApkView;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsAudioView;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsDocView;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsImageView;
import com.elmeza.max.cleaner.tools.duplicatefiles.view.DfsVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 重复文件
 */
public class DuplicateFileActivity extends BaseActivity implements CleanProxy {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private LayoutInflater mLayoutInflater;
    private DfsAllView mDfsAllView;
    private DfsApkView mDfsApkView;
    private DfsDocView mDfsDocView;
    private DfsImageView mDfsImageView;
    private DfsAudioView mDfsAudioView;
    private DfsVideoView mDfsVideoView;
    private TabsAdapter mAdapter;
    /**
     * Tab titles, in the same order as mViewList: index 0 is all types, then apk, doc, image,
     * audio and video. onPageSelected relies on that order.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    /**
     * Created in onCreate and given this activity, which as a CleanProxy has the Scan...CallBack
     * and ScanFileDone methods below.
     */
    private CleanClass mCleanClass = null;
    private LinearLayout mLinearLayout;
    private MyHandler mMyHandler;
    /**
     * The only message MyHandler acts on; a message with any other what value is ignored.
     */
    private final int MSG_SHOW = 1;//显示
    private ImageView mLoadingView;
    private RotateAnimation mRotateAnimation;
    private boolean mRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局内容
        setContentView(R.layout.tools_dfs_activity_duplicate_file);

        ((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_duplicate_files));
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(DuplicateFileActivity.this);
            }
        });


        mLoadingView = (ImageView) findViewById(R.id.dfs_loading);
        // Turns the icon from 0 to 359 degrees about its own center, since the pivot is 0.5 of its
        // width and height. With a 1000 ms duration and infinite repeat, that is about one turn
        // per second until MyHandler calls clearAnimation.
        mRotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mRotateAnimation.setDuration(1000);
        //设置动画结束后保留结束状态
        mRotateAnimation.setFillAfter(true);
        //设置运动的时间插值为线性，也就是匀速
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mLoadingView.setAnimation(mRotateAnimation);
        mLinearLayout = (LinearLayout) findViewById(R.id.dfs_view_ll);
        mTabLayout = (TabLayout) findViewById(R.id.dfs_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.dfs_view_pager);
        mLayoutInflater = LayoutInflater.from(this);
        // The root of each inflated layout must be the matching Dfs view class, or the cast
        // throws. They are inflated with no parent because TabsAdapter adds them to the pager
        // later.
        mDfsAllView = (DfsAllView) mLayoutInflater.inflate(R.layout.tools_dfs_view_all, null);
        mDfsApkView = (DfsApkView) mLayoutInflater.inflate(R.layout.tools_dfs_view_app, null);
        mDfsDocView = (DfsDocView) mLayoutInflater.inflate(R.layout.tools_dfs_view_doc, null);
        mDfsImageView = (DfsImageView) mLayoutInflater.inflate(R.layout.tools_dfs_view_image, null);
        mDfsAudioView = (DfsAudioView) mLayoutInflater.inflate(R.layout.tools_dfs_view_audio, null);
        mDfsVideoView = (DfsVideoView) mLayoutInflater.inflate(R.layout.tools_dfs_view_video, null);
        // This order fixes the page positions used by onPageSelected: 0 all, 1 apk, 2 doc, 3
        // image, 4 audio, 5 video.
        mViewList.add(mDfsAllView);
        mViewList.add(mDfsApkView);
        mViewList.add(mDfsDocView);
        mViewList.add(mDfsImageView);
        mViewList.add(mDfsAudioView);
        mViewList.add(mDfsVideoView);


        // Titles must follow the same order as mViewList, because TabsAdapter.getPageTitle looks
        // them up by page position.
        mTitleList.add(getResources().getString(R.string.df_type_all));
        mTitleList.add(getResources().getString(R.string.df_type_apk));
        mTitleList.add(getResources().getString(R.string.df_type_doc));
        mTitleList.add(getResources().getString(R.string.df_type_image));
        mTitleList.add(getResources().getString(R.string.df_type_audio));
        mTitleList.add(getResources().getString(R.string.df_type_video));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(4)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(5)));
        mAdapter = new TabsAdapter(mTitleList);
        // setViewList runs before setAdapter so that getCount already returns 6 when the pager
        // first asks for its size.
        mAdapter.setViewList(mViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // setupWithViewPager links tab taps to page changes and labels the tabs from
        // TabsAdapter.getPageTitle, which reads mTitleList.
        mTabLayout.setupWithViewPager(mViewPager);
        mCleanClass = new CleanClass(this, this);
        mMyHandler = new MyHandler();
        // Starts the first scan: the spinner stays on and the tab area stays hidden until MSG_SHOW
        // is handled.
        refreshAll();

    }


    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    HashMap<Integer, ArrayList<DfsRecord>> map = RecordDatabase.getInstance().dfsDatabase.getAllData();
                    mDfsAllView.setData(map);
                    break;
                case 1:
                    map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_APK);
                    mDfsApkView.setData(map);
                    break;
                case 2:
                    map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_DOC);
                    mDfsDocView.setData(map);
                    break;
                case 3:
                    map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_IMAGE);
                    mDfsImageView.setData(map);
                    break;
                case 4:
                    map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_AUDIO);
                    mDfsAudioView.setData(map);
                    break;
                case 5:
                    map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_VIDEO);
                    mDfsVideoView.setData(map);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Interrupts the scan thread each time the activity leaves the screen, before the
        // framework's own onStop runs.
        stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so the pager stops calling into this activity
        // once it is destroyed.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    /**
     * mRefreshing blocks a second scan while one is running. It is set here and cleared only when
     * MSG_SHOW is handled, so it stays set until ScanFileDone posts that message.
     */
    public void refreshAll(){
        if(mRefreshing){
            return;
        }
        mRefreshing = true;
        // The spinner is made visible before its animation starts, and the tab area is hidden
        // until the scan is done.
        mLoadingView.setVisibility(View.VISIBLE);
        mLinearLayout.setVisibility(View.GONE);
        mLoadingView.startAnimation(mRotateAnimation);
        // A new thread object is made for each scan, since a Java Thread can be started only once.
        mThread = new ScanThread();
        mThread.start();
    }

    public void stop(){
        try {
            // interrupt only sets the thread's interrupt flag. Any exception here is printed
            // rather than thrown out of onStop.
            mThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                //列表
                mLoadingView.clearAnimation();
                mLoadingView.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                // The guard is cleared last, so refreshAll can start another scan only once the
                // list is back on screen.
                mRefreshing = false;

            }
        }

    }

    private Thread mThread;

    private class ScanThread extends Thread {

        @Override
        public void run() {
            // Both calls run on this background thread, init first, which keeps the scan off the
            // UI thread.
            mCleanClass.init();
            mCleanClass.scanFile(10);
        }

    }


    /**
     * Files gathered by the Scan...CallBack methods, each tagged with its category. getData passes
     * the whole list to DfsUtils.scanDuplicateFiles.
     */
    private List<DfsTypeRecord> mAllList = new ArrayList<>();
    /**
     * Rebuilds every tab. The dfs table is truncated, DfsUtils.scanDuplicateFiles runs over
     * mAllList, and the table is then read back once for all types and once for each of the five
     * categories, with each map going to its view. Truncating first keeps rows from an earlier run
     * out of the maps read below.
     */
    private void getData(){
        RecordDatabase.getInstance().dfsDatabase.truncate();
        new DfsUtils().scanDuplicateFiles(mAllList);
        HashMap<Integer, ArrayList<DfsRecord>> map = RecordDatabase.getInstance().dfsDatabase.getAllData();
        mDfsAllView.setData(map);
        map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_APK);
        mDfsApkView.setData(map);
        map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_IMAGE);
        mDfsImageView.setData(map);
        map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_AUDIO);
        mDfsAudioView.setData(map);
        map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_VIDEO);
        mDfsVideoView.setData(map);
        map = RecordDatabase.getInstance().dfsDatabase.getClassifiedData(DfsRecord.TYPE_DOC);
        mDfsDocView.setData(map);
    }


    @Override
    public void ScanTempCallBack(File file) {
        // Temp files are collected as well, although no tab filters on TYPE_TEMP. getAllData is
        // the only read in getData that is not limited to one category.
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_TEMP));
    }

    @Override
    public void ScanApkCallBack(File file) {
        // Like the other collecting callbacks, this one only wraps the file with its category and
        // appends it to mAllList.
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_APK));
    }

    @Override
    public void ScanImageCallBack(File file) {
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_IMAGE));
    }

    @Override
    public void ScanAudioCallBack(File file) {
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_AUDIO));
    }

    @Override
    public void ScanVideoCallBack(File file) {
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_VIDEO));
    }

    @Override
    public void ScanDocumentCallBack(File file) {
        mAllList.add(new DfsTypeRecord(file, DfsRecord.TYPE_DOC));
    }

    /**
     * The cache, file-name, cache-size, deleted-file, thumbnail, other and big-file callbacks have
     * empty bodies, so those scan results are dropped here.
     */
    @Override
    public void ScanCacheCallBack(String packageName, long cacheSize) {

    }

    @Override
    public void ScanFileName(String fileName) {

    }

    @Override
    public void ScanCache(int allSize) {


    }

    /**
     * Switching back from the spinner to the list goes through mMyHandler. It was created in
     * onCreate, so handleMessage runs on that thread, whichever thread calls this method. An
     * exception in getData is only printed, and MSG_SHOW is still sent.
     */
    @Override
    public void ScanFileDone() {
        try {
            //结束
            getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message.obtain takes a Message from the framework's pool instead of allocating a new
        // one.
        Message msg = Message.obtain();
        msg.what = MSG_SHOW;
        mMyHandler.sendMessage(msg);
    }

    @Override
    public void ScanDelFileCallBack(File file) {

    }

    @Override
    public void ScanThumbCallBack(File file) {

    }

    @Override
    public void ScanOtherCallBack(File file) {

    }

    @Override
    public void ScanBigFileCallBack(File file) {

    }
}
