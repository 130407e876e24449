/*
 * Hosts the shortcut-launched game screen: a single tab in a ViewPager whose view shows the saved
 * games and a boost result. onCreate builds the tab, starts the view's animation and runs
 * GameBoostUtil on a background thread, then passes the returned rate to the view. onResume
 * reloads the game list, and onDestroy stops the animation and unregisters the report receiver.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.report.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class GameBoostHomeActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private GbTabsAdapter mAdapter;
    private GbMyGameView mViewMyGame;
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Holds 31 until the background boost returns its own value.
     */
    private long mRate = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_gb_activity_game_boost_home);

        ReportUtil.getInstance(this);

        mTabLayout = (TabLayout) findViewById(R.id.game_boost_home_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.game_boost_home_view_pager);

        mLayoutInflater = LayoutInflater.from(this);

        // Inflated with no parent, so the layout's root must be a GbMyGameView for the cast to
        // succeed; this instance is the only page.
        mViewMyGame = (GbMyGameView) mLayoutInflater.inflate(R.layout.tools_gb_my_game, null);
        mViewList.add(mViewMyGame);
        mTitleList.add(getResources().getString(R.string.gb_title_my_game));

        // 设置TabLayout的属性
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));

        mAdapter = new GbTabsAdapter(mTitleList, mViewList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewMyGame.refreshAnim();
        // Runs off the main thread, so setBoostInfo is called from the worker thread.
        new Thread(new BoostRunnable()).start();
    }

    private class BoostRunnable implements Runnable {

        @Override
        public void run() {
            mRate = GameBoostUtil.getInstance(GameBoostHomeActivity.this).start();
            mViewMyGame.setBoostInfo(mRate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so that games added or removed elsewhere show up.
        mViewMyGame.setAddList(getList());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewMyGame.clearAnim();
        ReportUtil.unRegisterGameReceiver(this);
    }

    private List<AppRecord> getList() {
        return RecordDatabase.getInstance().gameDatabase.getShowRecordList();
    }
}
