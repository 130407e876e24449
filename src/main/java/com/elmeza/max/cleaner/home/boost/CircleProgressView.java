/*
 * Draws a circular progress ring with a sweep gradient and animates it through queued targets.
 * progressTo adds targets to a queue; startAnimation takes the next one and runs mAnimation from
 * the current value to it, and the end listener chains to the next until the queue is empty.
 * setProgress instead jumps straight to a clamped value without animating.
 */
package com.elmeza.max.cleaner.home.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.elmeza.max.cleaner.max.util.DensityUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class CircleProgressView extends View {

    private int mProgress = 0;
    private Paint mGradientPaint = null;
    private Context context;
    /**
     * True while a chained animation is running, so progressTo only queues and the end listener
     * picks up the new targets.
     */
    private boolean mIsAnimationing = false;
    private Queue<Integer> mProgressList = new LinkedList<Integer>();
    /**
     * The gradient is centred at the origin; onDraw moves it to the view centre with mMatrix.
     */
    Shader mShader = new SweepGradient(0, 0, new int[] { Color.parseColor("#239ad8"), Color.parseColor("#33e7f9"), Color.parseColor("#5de2a6"), Color.parseColor("#a5da79")}, null);
    Matrix mMatrix = new Matrix();
    private int mStart;
    private int mEnd;
    private TextView textProgress;

    private Animation mAnimation = new Animation(){
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Skips the start point; the last frame (1.0) sets mProgress to mEnd.
            if (interpolatedTime <= 0.0f || interpolatedTime > 1.0f) {
                return;
            }
            // Linear step: going from 30 to 75, interpolated time 0.5 gives 30 + 45 * 0.5, about
            // 52.
            mProgress = (int) (mStart + (mEnd - mStart) * interpolatedTime);
            postInvalidate();
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * Makes the paint and the chain listener, also for a view built in code with only a context;
     * the three-argument constructor leaves mGradientPaint null, and onDraw would then draw with a
     * null paint.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mProgress = 0;
        mGradientPaint = new Paint();
        mGradientPaint.setColor(Color.WHITE);
        mGradientPaint.setStrokeWidth(DensityUtils.dip2px(context, 20));
        mGradientPaint.setAntiAlias(true);
        mGradientPaint.setStyle(Paint.Style.STROKE);
        mGradientPaint.setShader(mShader);


        // Overwritten by startAnimation, which sets the duration from the distance to travel.
        mAnimation.setDuration(1000);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void SetProgressText(TextView progress) {
        this.textProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int radius =  DensityUtils.dip2px(context, 96);

        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        // Rotating the gradient by -90 degrees lines its start up with the arc start at the top,
        // so the colours run clockwise from twelve o'clock.
        mMatrix.setRotate(-90, 0, 0);
        mMatrix.postTranslate(cx, cy);
        mShader.setLocalMatrix(mMatrix);

        // The sweep is progress as a share of a full turn: 75 gives 270 degrees.
        canvas.drawArc(rectF, -90, (mProgress / 100f) * 360, false, mGradientPaint);
        if (textProgress != null) {
            textProgress.setText(String.valueOf(mProgress));
        }
    }

    private boolean startAnimation() {
        mIsAnimationing = true;
        // reset lets the same Animation object start again for the next target.
        mAnimation.reset();
        Integer next = mProgressList.poll();

        if (next == null) {
            mIsAnimationing = false;
            return false;
        }

        this.mStart = mProgress;
        this.mEnd = next;
        // Ten milliseconds per percent of travel: 30 to 75 takes 450 ms, and a target equal to the
        // current value gives zero duration.
        mAnimation.setDuration(Math.abs(mStart - mEnd) * 3600 / 360);
        startAnimation(mAnimation);
        return true;
    }

    public void progressTo(Integer ... values) {
        mProgressList.addAll(Arrays.asList(values));
        if (mIsAnimationing) {
            return;
        }
        startAnimation();
    }

    /**
     * Clamps to 0..100 but requests no redraw, so the ring shows the new value on its next draw.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        this.mProgress = Math.min(100, mProgress);
        this.mProgress = Math.max(0, mProgress);
    }

    public int getProgress() {
        return this.mProgress;
    }
}
