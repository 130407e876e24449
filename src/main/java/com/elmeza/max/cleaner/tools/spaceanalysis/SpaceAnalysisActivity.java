/*
 * Scans storage on a background thread while two scan lines animate, then shows the sorted result
 * in a list that can be browsed folder by folder. A row of TextViews at the top acts as a
 * breadcrumb path: the device label first, then one crumb per opened folder. numList records the
 * tapped position at each level, so the shown folder is found by walking list through those
 * positions. The item click, crumb clicks, back key and deleteFile all replay this walk, and each
 * keeps numList and the crumb row in step.
 */
package com.elmeza.max.cleaner.tools.spaceanalysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.util.DensityUtils;
import com.elmeza.max.cleaner.max.util.LocationUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 空间分析Activity
 */
public class SpaceAnalysisActivity extends BaseActivity implements SpaceAnalysisListener {

    /**
     * Root of the scanned tree; each folder record holds its children in getData(). It is assigned
     * on the scan thread and first read in MyHandler after the scan's message arrives.
     */
    private LinkedList<SpaceAnalysisRecord> list;// 文件列表
    /**
     * Scratch values shared by the crumb click, back key and deleteFile: after a walk, tempList is
     * the children of the reached folder and tempRecord is that folder, or null when the walk
     * stayed at the top level.
     */
    private LinkedList<SpaceAnalysisRecord> tempList;// 临时list
    private SpaceAnalysisRecord tempRecord;// 临时record
    private SpaceAnalysisUtil spaceAnalysisUtil;

    /**
     * Example: tapping position 2 at the top and then 5 inside it gives [2, 5], and the shown
     * folder is list.get(2).getData().get(5). Positions refer to the lists as sorted when shown,
     * so each level is sorted before display.
     */
    private List<Integer> numList = new ArrayList<>();// 文件位置列表,每一个item中存放所有父目录的位置

    private LinearLayout content;
    private LinearLayout anim;

    private ImageView scanLineBelow = null;
    private ImageView scanLineAbove = null;

    private MyHandler myHandler;
    private Thread mThread;

    // 标题栏的线性布局和listview
    private ListView listView;
    /**
     * Crumb row: child 0 is the device label added in MyHandler, and each later child names one
     * opened folder.
     */
    private LinearLayout linearLayout;
    private HorizontalScrollView horizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity_spcae_analysis);
        ((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_storage_analyzer));
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(SpaceAnalysisActivity.this);
            }
        });

        content = (LinearLayout) findViewById(R.id.space_analysis_content);
        anim = (LinearLayout) findViewById(R.id.space_analysis_anim);

        scanLineBelow = (ImageView) findViewById(R.id.junk_scan_line_below);
        scanLineAbove = (ImageView) findViewById(R.id.junk_scan_line_above);

        // Started before the scan thread so the scan lines move while scanning runs.
        scanAnim();

        myHandler = new MyHandler();

        // Scanning and sorting stay off the main thread. The empty message hands control to
        // MyHandler, which ignores the message code and only then reads list.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // spaceAnalysisUtil stays null until this runs, but every handler that uses it is
                // installed only after MyHandler, which follows this assignment.
                spaceAnalysisUtil = new SpaceAnalysisUtil(SpaceAnalysisActivity.this);
                list = spaceAnalysisUtil.sortList(spaceAnalysisUtil.scanAllFile());
                myHandler.sendEmptyMessage(1);
            }
        });
        mThread.start();

    }

    // ListView的adapter
    private SpaceAnalysisAdapter spaceAnalysisAdapter;
    // 标题栏的View点击事件
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the top level: the root list with total 0, so bars show each record's
            // share of storage capacity rather than of a folder.
            spaceAnalysisAdapter.setList(list);
            spaceAnalysisAdapter.setTotalSize(0);
            spaceAnalysisAdapter.notifyDataSetChanged();
            // Keeps only child 0, the device label, dropping every folder crumb, and clears the
            // path to match.
            linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            numList.clear();
            ((TextView) linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.font_white));
        }
    };
    // ListView的Item点击跳转
    private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SpaceAnalysisRecord spaceAnalysisRecord = spaceAnalysisAdapter.getItem(position);
            if (spaceAnalysisRecord.getType() == 1) {
                // 文件类型等于1，说明是文件夹，此时进入该文件夹
                numList.add(position);
                // num is this folder's depth, captured so the crumb created below returns to
                // exactly this level even after the user goes deeper.
                final int num = numList.size();

                // The sorted children are stored back in the record, so the next tapped position
                // indexes the same order later walks will see.
                spaceAnalysisRecord.setData(spaceAnalysisUtil.sortList(spaceAnalysisRecord.getData()));

                spaceAnalysisAdapter.setList(spaceAnalysisRecord.getData());
                // A nonzero total makes the adapter size each bar as a share of this folder
                // instead of the storage volume.
                spaceAnalysisAdapter.setTotalSize(spaceAnalysisRecord.getSize());
                spaceAnalysisAdapter.notifyDataSetChanged();

                // 设置标题栏文件目录
                TextView textView = new TextView(SpaceAnalysisActivity.this);
                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(R.color.font_white));
                textView.setText(" " + spaceAnalysisRecord.getName() + "/");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tempList = list;
                            tempRecord = null;
                            // Replays the first num positions; e.g. with numList [2, 5, 1] and num
                            // 2, the walk ends at list.get(2).getData().get(5), the folder this
                            // crumb names.
                            for (int i = 0; i < num; i++) {
                                tempRecord = tempList.get(numList.get(i));
                                tempList = tempRecord.getData();
                            }
                            // Trims the path to this crumb's depth, dropping the positions of
                            // deeper folders.
                            numList = numList.subList(0, num);
                            tempList = spaceAnalysisUtil.sortList(tempList);
                            tempRecord.setData(tempList);
                            spaceAnalysisAdapter.setList(tempList);
                            spaceAnalysisAdapter.setTotalSize(tempRecord.getSize());
                            spaceAnalysisAdapter.notifyDataSetChanged();
                            // Keeps the device label plus num crumbs; e.g. 4 children and num 2
                            // removes one view at index 3, leaving this crumb last.
                            linearLayout.removeViews(num + 1, linearLayout.getChildCount() - num - 1);
                            ((TextView) linearLayout.getChildAt(linearLayout.getChildCount() - 1)).setTextColor(getResources().getColor(R.color.font_white));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                linearLayout.addView(textView);
                // Turns every earlier crumb black, so only the newest one, the current folder,
                // stays white.
                for (int i = 0; i < linearLayout.getChildCount() - 1; i++) {
                    ((TextView) linearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.font_black));
                }

                // Scrolling is delayed so the new breadcrumb is laid out before scrolling to the
                // far right. The timer is cancelled once its only task has run, which ends its
                // thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on a timer thread, so the scroll is handed to the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                            }
                        });
                        timer.cancel();
                    }
                };
                timer.schedule(timerTask, 100);
            } else {
                // 其他类型，提供打开该文件
                LocationUtil.openFile(SpaceAnalysisActivity.this, spaceAnalysisRecord.getPath());
            }
        }
    };

    @Override
    protected void onDestroy() {
        mThread.interrupt();
        super.onDestroy();
    }

    /**
     * 系统的返回键复写
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With an empty path the back key closes the screen; otherwise it moves up one folder.
            if (numList.size() == 0) {
                MyUtil.activityFinish(SpaceAnalysisActivity.this);
            } else {
                try {
                    tempList = list;
                    tempRecord = null;
                    // Walks all positions but the last, landing on the parent of the shown folder;
                    // e.g. [2, 5] stops at list.get(2). With a single position the loop does not
                    // run, so tempRecord stays null.
                    for (int i = 0; i < numList.size() - 1; i++) {
                        tempRecord = tempList.get(numList.get(i));
                        tempList = tempRecord.getData();
                    }
                    tempList = spaceAnalysisUtil.sortList(tempList);
                    spaceAnalysisAdapter.setList(tempList);
                    // A null tempRecord means the parent is the top level, so the sorted root
                    // replaces list and bars return to storage-based shares.
                    if (tempRecord == null) {
                        list = tempList;
                        numList.clear();
                        spaceAnalysisAdapter.setTotalSize(0);
                    } else {
                        tempRecord.setData(tempList);
                        numList = numList.subList(0, numList.size() - 1);
                        spaceAnalysisAdapter.setTotalSize(tempRecord.getSize());
                    }
                    spaceAnalysisAdapter.notifyDataSetChanged();
                    // Drops the crumb of the folder just left and highlights the crumb that is now
                    // last.
                    linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                    ((TextView) linearLayout.getChildAt(linearLayout.getChildCount() - 1)).setTextColor(getResources().getColor(R.color.font_white));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Consumes the back key, so the default back handling never runs; other keys, such as
        // volume, keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 确认删除文件后调用，更新各级目录的大小和列表
     */
    @Override
    public void deleteFile(SpaceAnalysisRecord spaceAnalysisRecord) {
        if (spaceAnalysisRecord != null) {
            tempList = list;
            tempRecord = null;
            // Follows the shown folder's path and updates every ancestor on it. Each loses the
            // deleted size, and its item count drops by the deleted record's count plus one for
            // the record itself. For example, deleting a folder that holds 3 items lowers every
            // ancestor's count by 4.
            for (int i = 0; i < numList.size(); i++) {
                int location = numList.get(i);
                tempRecord = tempList.get(location);
                tempRecord.setSize(tempRecord.getSize() - spaceAnalysisRecord.getSize());
                tempRecord.setCount(tempRecord.getCount() - spaceAnalysisRecord.getCount() - 1);
                tempList = tempRecord.getData();
            }
            // The record comes from the adapter through the dialogs, so it is an element of the
            // shown list and is removed from there.
            tempList.remove(spaceAnalysisRecord);
            tempList = spaceAnalysisUtil.sortList(tempList);
            spaceAnalysisAdapter.setList(tempList);
            // At the top level no folder was walked, so the total is 0 and bars use storage
            // capacity.
            spaceAnalysisAdapter.setTotalSize(tempRecord == null ? 0 : tempRecord.getSize());
            spaceAnalysisAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an endless scan effect. The lower line moves up 230dp over 1600ms, fading in during
     * the first 800ms and out from 1400ms to 1600ms. When its move ends, the upper line runs the
     * mirror pass downward. Each end listener starts the other set, so the two passes alternate.
     */
    private void scanAnim() {
        try {
            // 230dp is converted to pixels so the travel distance scales with screen density.
            int height = DensityUtils.dip2px(this, 230);
            TranslateAnimation animationBelow = new TranslateAnimation(0, 0, 0, -height);
            animationBelow.setInterpolator(new LinearInterpolator());
            animationBelow.setDuration(1600);
            animationBelow.setFillAfter(true);
            TranslateAnimation animationAbove = new TranslateAnimation(0, 0, 0, height);
            animationAbove.setInterpolator(new LinearInterpolator());
            animationAbove.setDuration(1600);
            animationAbove.setFillAfter(true);
            AlphaAnimation alphaY = new AlphaAnimation(0, 1);
            alphaY.setInterpolator(new LinearInterpolator());
            alphaY.setDuration(800);
            alphaY.setFillAfter(true);
            AlphaAnimation alphaN = new AlphaAnimation(1, 0);
            alphaN.setInterpolator(new LinearInterpolator());
            alphaN.setStartOffset(1400);
            alphaN.setDuration(200);
            alphaN.setFillAfter(true);
            final AnimationSet animationSetBelow = new AnimationSet(true);
            animationSetBelow.addAnimation(animationBelow);
            animationSetBelow.addAnimation(alphaY);
            animationSetBelow.addAnimation(alphaN);
            final AnimationSet animationSetAbove = new AnimationSet(true);
            animationSetAbove.addAnimation(animationAbove);
            animationSetAbove.addAnimation(alphaY);
            animationSetAbove.addAnimation(alphaN);
            animationBelow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineBelow.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finished line is hidden before the other line starts, so only one line
                    // shows at a time.
                    scanLineBelow.setAlpha(0);
                    scanLineAbove.startAnimation(animationSetAbove);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationAbove.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scanLineAbove.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scanLineAbove.setAlpha(0);
                    scanLineBelow.startAnimation(animationSetBelow);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scanLineBelow.startAnimation(animationSetBelow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is created in onCreate on the main thread, so it runs there. It swaps the
     * animation for the content, builds the adapter on the root list with total 0, and adds the
     * device label as crumb child 0.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            anim.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // These views are looked up only here, so the click handlers that use them work only
            // after the scan has finished.
            listView = (ListView) findViewById(R.id.space_analysis_listview);
            linearLayout = (LinearLayout) findViewById(R.id.space_analysis_linelayout);
            horizontalScrollView = (HorizontalScrollView) findViewById(R.id.space_analysis_scroll);

            spaceAnalysisAdapter = new SpaceAnalysisAdapter(SpaceAnalysisActivity.this);
            spaceAnalysisAdapter.setList(list);
            spaceAnalysisAdapter.setTotalSize(0);
            listView.setAdapter(spaceAnalysisAdapter);
            listView.setOnItemClickListener(onItemClickListener);

            TextView textView = new TextView(SpaceAnalysisActivity.this);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.font_white));
            textView.setText(R.string.space_device);
            textView.setOnClickListener(deviceClickListener);
            linearLayout.addView(textView);
        }
    }

}
