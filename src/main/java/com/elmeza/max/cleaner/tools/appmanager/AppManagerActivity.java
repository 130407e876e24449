/*
 * Hosts the app manager screen, a ViewPager tied to a TabLayout with two pages: the uninstall list
 * (AmUninstallerView) and AmManagerView. onCreate inflates both pages, wires up the tabs and loads
 * the installed apps once through AppManagerUtil. The list is loaded again when the first page is
 * selected and when an uninstall returns with request code 99. The lifecycle methods keep
 * AmManagerView in step by refreshing it on resume and stopping it on stop.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity {
    private ViewPager mViewPager;
    private TabsAdapter mAdapter;
    private AmUninstallerView mViewUninstall;
    private AmManagerView mViewManager;
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private AppManagerUtil mAppManagerUtil;


    /**
     * 界面切换监听
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Positions follow the order of mViewList: 0 is the uninstall page and 1 is the
            // manager page.
            switch (position) {
                case 0:
                    // Reloads the list 1000 ms after the page is selected, on the main thread,
                    // since this Handler is created there.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getAppList();
                        }
                    }, 1000);
                    break;
                case 1:
                    mViewManager.refreshAll();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tools_am_activity_app_manager);
        ((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_app_manager));
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(AppManagerActivity.this);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.app_manager_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.app_manager_view_pager);

        mLayoutInflater = LayoutInflater.from(this);
        mViewUninstall = (AmUninstallerView) mLayoutInflater.inflate(R.layout.tools_am_uninstaller, null);
        mViewManager = (AmManagerView) mLayoutInflater.inflate(R.layout.tools_am_manager, null);

        // The order here, the tab titles below and the cases in mPageChangeListener must all
        // match.
        mViewList.add(mViewUninstall);
        mViewList.add(mViewManager);

        mTitleList.add(getResources().getString(R.string.am_title_uninstaller));
        mTitleList.add(getResources().getString(R.string.am_title_manager));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(mTitleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(mTitleList.get(1)));

        mAdapter = new TabsAdapter(mTitleList, mViewList);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager takes its tabs from the pager's adapter, and the page change listener
        // is already attached, so selecting a tab reaches onPageSelected.
        tabLayout.setupWithViewPager(mViewPager);

        // Must be created before getAppList, which uses it.
        mAppManagerUtil = new AppManagerUtil(this);

        getAppList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewManager.refreshAll();
    }

    @Override
    protected void onStop() {
        // The manager page is stopped before the activity's own onStop runs.
        mViewManager.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 matches the code that AmUninstallerView passes to AppUtil.uninstallApp, and any other
        // request is ignored. The list is rebuilt 3000 ms later.
        if (requestCode == 99) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAppList();
                }
            }, 3000);
        }
    }


    /**
     * 获取已安装应用列表
     */

    private void getAppList() {
        // Runs on the calling thread, which is the main thread for each caller shown here, and
        // replaces the uninstall page's list and count.
        List<AppRecord> list = mAppManagerUtil.getAppList();
        mViewUninstall.setList(list);
    }
}
