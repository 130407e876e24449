/*
 * A FrameLayout that inflates its own content, lists the user's games in a grid through
 * GbMyGameAdapter, and plays a spinning boost animation that ends with a faded-in "boosted by"
 * rate. Every public update method posts its UI work to a Handler created at construction, so
 * these methods can be called from a worker thread while the views are only touched on the
 * Handler's thread. The usual order is setAddList to fill the grid, refreshAnim when a boost
 * starts, then setBoostInfo with the result, which stops the spin and shows the rate.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.report.ReportUtil;
import com.elmeza.max.cleaner.max.util.MyUtil;

import java.util.List;

public class GbMyGameView extends FrameLayout {
    private Context mContext;
    private ViewGroup mViewGroup;
    private View mView;
    private GbMyGameAdapter mAdapter;
    private List<AppRecord> mList;
    private FrameLayout mAnimFrameLayout;
    private ImageView mAnimImageView;
    private ImageView mNullImageView;
    private RotateAnimation mAccelerateAnim;
    private RotateAnimation mLinearAnim;
    private AlphaAnimation mAlphaAnim;
    private TextView mBoostRate;
    /**
     * Last rate passed to setBoostInfo; the posted runnable reads it only when it runs, so two
     * quick calls both display the later value.
     */
    private long mRate = 31;
    private Handler mHandler;

    public GbMyGameView(Context context) {
        super(context);

        mContext = context;
        setView();
    }

    public GbMyGameView(Context context, AttributeSet attr) {
        super(context, attr);

        mContext = context;
        setView();
    }

    public GbMyGameView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        mContext = context;
        setView();
    }

    public void setView() {
        mViewGroup = this;
        // With this view as the root, the returned view is this layout itself with the inflated
        // children attached.
        mView = View.inflate(mContext, R.layout.tools_gb_my_game_in, mViewGroup);

        GridView gridView = (GridView) mView.findViewById(R.id.gb_my_game_in_gv);

        mAdapter = new GbMyGameAdapter(mContext);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new GameItemClickListener());

        mAnimFrameLayout = (FrameLayout) mView.findViewById(R.id.gb_my_game_in_anim_fl);
        mAnimImageView = (ImageView) mView.findViewById(R.id.gb_my_game_in_anim);
        mNullImageView = (ImageView) mView.findViewById(R.id.gb_my_game_in_anim_null);
        mBoostRate = (TextView) mView.findViewById(R.id.gb_my_game_in_boosted_by);
        // Bound to the looper of the thread running the constructor, so every posted runnable
        // below runs on that thread.
        mHandler = new Handler();

        // 动画
        // 加速旋转
        mAccelerateAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAccelerateAnim.setDuration(1000);
        // A repeat count of 1 would give two one-second turns, but refreshAnim replaces this
        // animation with the linear spin after the first turn.
        mAccelerateAnim.setRepeatCount(1);
        mAccelerateAnim.setFillAfter(true);
        mAccelerateAnim.setInterpolator(new AccelerateInterpolator());

        //线性旋转
        mLinearAnim = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn every 100 ms, repeated until the animation is cleared.
        mLinearAnim.setDuration(100);
        //无限循环旋转
        mLinearAnim.setRepeatCount(Animation.INFINITE);
        mLinearAnim.setFillAfter(true);
        mLinearAnim.setInterpolator(new LinearInterpolator());

        // 透明度动画
        mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnim.setDuration(1000);
        mAlphaAnim.setFillAfter(true);
    }

    // 开始动画
    public void refreshAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBoostRate.setText(getResources().getString(R.string.gb_boosting));

                mNullImageView.setVisibility(GONE);
                mAnimFrameLayout.setVisibility(VISIBLE);
                mAnimImageView.startAnimation(mAccelerateAnim);

                // The 1000 ms delay equals one cycle of the accelerating spin, so the constant
                // spin takes over as the speeding-up turn ends.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimImageView.startAnimation(mLinearAnim);
                    }
                }, 1000);
            }
        });
    }

    // 清理动画
    public void clearAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAnimImageView.clearAnimation();
            }
        });
    }

    // 设置显示的列表
    public void setAddList(List<AppRecord> list) {
        mList = list;

        // The adapter gets the list at once on the calling thread, but the grid only redraws when
        // the posted notify runs.
        mAdapter.setList(mList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // 设置加速后的信息
    public void setBoostInfo(long rate) {
        mRate = rate;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNullImageView.setVisibility(VISIBLE);
                mAnimFrameLayout.setVisibility(GONE);

                // Ends the infinite spin that refreshAnim started.
                mAnimImageView.clearAnimation();
                mBoostRate.startAnimation(mAlphaAnim);
                // The rate gets a percent sign before it fills the format string, so 41 becomes
                // "41%".
                mBoostRate.setText(String.format(getResources().getString(R.string.gb_boosted_by), (mRate+"%")));
            }
        });
    }

    private class GameItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position equal to the list size is the adapter's trailing add tile; this holds
            // because setAddList gives mList and the adapter the same list object.
            if (position == mList.size()) {
                Intent intent = new Intent(mContext, AddGamesActivity.class);
                mContext.startActivity(intent);
            } else {
                AppRecord record = mList.get(position);
                if (record != null) {
                    MyUtil.launchApp(mContext, record.getPackageName());
                    // Each launch from the grid is reported along with the package name.
                    ReportUtil.getInstance(mContext).sendGameMessage("0", record.getPackageName());
                }
            }
        }
    }
}
