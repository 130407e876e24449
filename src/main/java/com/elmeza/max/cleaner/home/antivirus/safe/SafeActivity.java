/*
 * Shows the result screen after a scan: a circle animation plays first, then a result panel slides
 * in with a rate-or-share card and shortcuts to the Wi-Fi and app manager screens. onCreate wires
 * every view, hides the result block and hands a MyHandler to the CircleView before starting its
 * animation. When that handler receives MSG_SHOW it slides the circle out. Only when that slide
 * ends is the result block made visible and its two rows animated in. The stored "IS_FIRST_RATE"
 * flag decides which card is shown, and the rate button sets it.
 */
package com.elmeza.max.cleaner.home.antivirus.safe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.wifiscan.WifiActivity;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.rate.RateRecord;
import com.elmeza.max.cleaner.max.share.ShareRecord;
import com.elmeza.max.cleaner.max.share.ShareSelectDialog;
import com.elmeza.max.cleaner.max.share.ShareSelectType;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;
import com.elmeza.max.cleaner.max.util.ShareUtil;
import com.elmeza.max.cleaner.max.view.CircleView;
import com.elmeza.max.cleaner.tools.appmanager.AppManagerActivity;

public class SafeActivity extends BaseActivity {

    private static final int MSG_SHOW  = 1;

    private CircleView mCircleView;
    private LinearLayout mllResult;
    private LinearLayout mllStatus;
    private LinearLayout mllMore;

    private MyHandler mMyHandler;

    private Animation mStatusScaleAnim;
    private Animation mMoreScaleAnim;
    private Animation mCircleScaleAnim;

    /**
     * Opens the rating flow and then stores IS_FIRST_RATE as true, so every later onCreate shows
     * the share card in place of the rate card.
     */
    private View.OnClickListener mRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyUtil.rateApp(SafeActivity.this);
            PreferencesUtil.setPreferences(SafeActivity.this, "IS_FIRST_RATE", true);
        }
    };

    /**
     * The dialog is shown only while the activity is not finishing, because a window cannot be
     * attached to an activity that is being torn down; otherwise the system share sheet is used
     * instead.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShareSelectDialog shareSelectDialog = new ShareSelectDialog(SafeActivity.this, ShareSelectType.TYPE_FRIEND);
            if(!SafeActivity.this.isFinishing()) {
                shareSelectDialog.show();
            } else {
                ShareUtil.systemShare(SafeActivity.this);
            }
        }
    };

    private View.OnClickListener mShowWallWifi = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent wifi = new Intent(SafeActivity.this, WifiActivity.class);
            MyUtil.activityStart(SafeActivity.this, wifi);
        }
    };

    private View.OnClickListener mShowWallAm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent am = new Intent(SafeActivity.this, AppManagerActivity.class);
            MyUtil.activityStart(SafeActivity.this, am);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_result);

        ((TextView)findViewById(R.id.text_title)).setText(getResources().getString(R.string.app_name));
        ((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtil.activityFinish(SafeActivity.this);
            }
        });

        // Created on the UI thread here, so handleMessage runs on the main looper and may touch
        // views directly.
        mMyHandler = new MyHandler();
        mCircleView = (CircleView) findViewById(R.id.safe_result_head);
        mllResult = (LinearLayout) findViewById(R.id.safe_result_ll);
        mllStatus = (LinearLayout) findViewById(R.id.safe_status_ll);
        mllMore = (LinearLayout) findViewById(R.id.safe_more_ll);

        // Stays hidden until the circle's exit animation ends; see MyHandler.
        mllResult.setVisibility(View.GONE);

        // The status row enters from the top, the more row enters from the bottom, and the circle
        // leaves through the top.
        mStatusScaleAnim = AnimationUtils.loadAnimation(SafeActivity.this, R.anim.translate_in_from_top);
        mMoreScaleAnim = AnimationUtils.loadAnimation(SafeActivity.this, R.anim.translate_in_from_bottom);
        mCircleScaleAnim = AnimationUtils.loadAnimation(SafeActivity.this, R.anim.translate_out_to_top);

        LinearLayout showWallRateLy = (LinearLayout)findViewById(R.id.show_wall_rate_ll);
        LinearLayout showWallShareLy = (LinearLayout)findViewById(R.id.show_wall_share_ll);
        // Defaults to false, so a fresh install shows the rate card. Once the rate button has been
        // pressed, the share card takes its place. Exactly one of the two cards is visible.
        boolean isFirstShowRate = PreferencesUtil.getPreferences(this, "IS_FIRST_RATE", false);
        if(!isFirstShowRate) {
            showWallRateLy.setVisibility(View.VISIBLE);
            showWallShareLy.setVisibility(View.GONE);
        } else {
            showWallRateLy.setVisibility(View.GONE);
            showWallShareLy.setVisibility(View.VISIBLE);
        }

        RateRecord rateRecord = new RateRecord(this);
        ((TextView)findViewById(R.id.rate_view_title)).setText(rateRecord.getRateTitle());
        ((TextView)findViewById(R.id.rate_view_text)).setText(rateRecord.getRateText());

        findViewById(R.id.rate_view_btn).setOnClickListener(mRateListener);
        findViewById(R.id.share_view_yes).setOnClickListener(mShareListener);
        findViewById(R.id.show_wall_wifi).setOnClickListener(mShowWallWifi);
        findViewById(R.id.show_wall_am).setOnClickListener(mShowWallAm);

        TextView shareViewTitle = (TextView)findViewById(R.id.share_view_title);
        TextView shareViewText = (TextView)findViewById(R.id.share_view_text);
        ShareRecord shareRecord = new ShareRecord(this);
        shareViewTitle.setText(shareRecord.getShareTitle());
        shareViewText.setText(shareRecord.getShareText());


        // The handler is given to the view before its animation starts; MyHandler below reacts
        // only to MSG_SHOW.
        mCircleView.setViewHandler(mMyHandler);
        mCircleView.startViewAnim();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drives the switch from the circle to the results; any message other than MSG_SHOW is
     * ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SHOW) {
                // The listener is set again for each MSG_SHOW and replaces any earlier one, so a
                // repeated message restarts the exit slide with the same end action.
                mCircleScaleAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The circle leaves the layout only after its slide ends, otherwise it
                        // would vanish before it is seen to go. The result block becomes visible
                        // in the same step as its rows start animating.
                        mCircleView.setVisibility(View.GONE);
                        mllResult.setVisibility(View.VISIBLE);
                        mllStatus.startAnimation(mStatusScaleAnim);
                        mllMore.startAnimation(mMoreScaleAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mCircleView.startAnimation(mCircleScaleAnim);
            }
        }
    }
}
