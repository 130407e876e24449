/*
 * Lists disabled apps, loading them off the main thread and showing a spinning icon while the load
 * runs. Every onResume hides the list, starts the spinner and launches a LoadRunnable thread. That
 * thread fills mList through AppManagerUtil and sends MSG_SHOW to MyHandler, which was created on
 * the main thread and so updates the adapter and swaps the spinner for the list there. Tapping a
 * row opens PreinstalledInfoDialog for that app.
 */
package com.elmeza.max.cleaner.tools.appmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.appmanager.AppManagerUtil;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.struct.EnableType;

import java.util.List;

/**
 * 已停用的应用
 */

public class DisabledAppsActivity extends BaseActivity {
    private static final int MSG_SHOW = 1;
    private List<AppRecord> mList;
    private ListView mListView;
    private ImageView mImageView;
    private PreinstalledAdapter mAdapter;
    private MyHandler mMyHandler;
    private RotateAnimation mRotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_am_activity_disabled_apps);
        ((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.am_title_disabled_apps));
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImageView = (ImageView) findViewById(R.id.disabled_apps_loading);
        mListView = (ListView) findViewById(R.id.disabled_apps_lv);
        // Keeps row children from taking focus, so taps reach the item click listener.
        mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mListView.setOnItemClickListener(new AppItemClickListener());
        mAdapter = new PreinstalledAdapter(this);
        mListView.setAdapter(mAdapter);

        mMyHandler = new MyHandler();

        // Turns the icon from 0 to 359 degrees around its centre, one turn per second at constant
        // speed, repeating until MyHandler clears it.
        mRotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);//無限旋轉
        mImageView.setAnimation(mRotateAnimation);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mListView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.startAnimation(mRotateAnimation);
        // A new load thread starts on every resume, so returning from a dialog or another screen
        // reloads the list.
        new Thread(new LoadRunnable()).start();
    }

    /**
     * 项目被点击时的监听
     */
    private class AppItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes mList directly because the list has no header, and the dialog is
            // shown only while the activity is not finishing.
            PreinstalledInfoDialog dialog = new PreinstalledInfoDialog(DisabledAppsActivity.this, mList.get(position), EnableType.TYPE_ENABLE);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        AppManagerUtil util = new AppManagerUtil(this);
        // Classification runs first and the disabled list is read after it, both on the load
        // thread.
        util.getSystemAppClassification();
        // Written on the load thread; the main thread reads it in MyHandler after MSG_SHOW
        // arrives, and the click listener reads it too.
        mList = util.getDisableList();

    }

    /**
     * handle
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == MSG_SHOW) {
                mAdapter.setList(mList);
                mAdapter.setEnableType(EnableType.TYPE_ENABLE);
                mAdapter.notifyDataSetChanged();


                mListView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                mImageView.clearAnimation();
            }
        }
    }

    /**
     * 线程
     */
    private class LoadRunnable implements Runnable {

        @Override
        public void run() {
            getData();
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = MSG_SHOW;
            mMyHandler.sendMessage(msg);
        }
    }
}
