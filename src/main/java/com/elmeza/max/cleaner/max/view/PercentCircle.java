/*
 * Draws a progress ring inside the view's padded content box: a grey full circle as the track, a
 * blue round-capped arc over it whose sweep follows mPercent, and the rounded percentage as
 * centred text sized to a quarter of the ring. mPercent is the only state that drawing reads.
 * setTargetPercent drives it through a ValueAnimator whose updates redraw the view, and detaching
 * from the window ends that animator.
 */
package com.elmeza.max.cleaner.max.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elmeza.max.cleaner.max.util.DensityUtils;

/**
 * A ring filled clockwise from the top to a percentage, with the percentage written in its
 * middle. setTargetPercent animates the fill.
 */
public class PercentCircle extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int FILL_COLOR = 0xFF2F7BEA;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final long ANIM_DURATION = 800;

    private Paint mTrackPaint;
    private Paint mFillPaint;
    private Paint mTextPaint;
    private RectF mOval = new RectF();
    /**
     * The percentage drawn now, 0 to 100.
     */
    private float mPercent;
    private ValueAnimator mAnimator;

    public PercentCircle(Context context) {
        this(context, null);
    }

    public PercentCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Track and fill share this 8dp stroke width, which onDraw reads back from the track paint
        // to keep the ring inside the view.
        int stroke = DensityUtils.dip2px(context, 8);

        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(TRACK_COLOR);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStrokeWidth(stroke);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
        mFillPaint.setColor(FILL_COLOR);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Animates the ring from fromPercent to percent (both clamped to 0..100).
     */
    public void setTargetPercent(float percent, int fromPercent) {
        final float target = clamp(percent);
        // Cancelling a running animation first stops its updates from writing mPercent alongside
        // the new animator's updates.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The start value is shown at once, so setTargetPercent(75, 20) jumps to 20 and then
        // climbs to 75 over 800 ms.
        mPercent = clamp(fromPercent);
        mAnimator = ValueAnimator.ofFloat(mPercent, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // Redraws right away so the start value appears before the first animation update.
        invalidate();
    }

    /**
     * The percentage drawn now, 0 to 100.
     */
    public float getPercent() {
        return mPercent;
    }

    private static float clamp(float percent) {
        // For example, 130 gives 100 and -5 gives 0.
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // end() rather than cancel() moves the animation to its target value, so mPercent
            // holds the final percentage once the view is detached.
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded area; when there is zero or negative room,
        // nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float half = mTrackPaint.getStrokeWidth() / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is pulled in by half the stroke so that the stroke's outer edge touches the
        // box; for example, size 200 and stroke 16 give radius 92.
        float radius = size / 2 - half;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // A start angle of -90 degrees is 12 o'clock; for example, mPercent 25 sweeps 90 degrees
        // clockwise to 3 o'clock.
        canvas.drawArc(mOval, -90, 360 * mPercent / 100, false, mFillPaint);

        mTextPaint.setTextSize(size / 4);
        // ascent is negative, so moving the baseline down by half of ascent plus descent centres
        // the glyphs vertically on cy.
        float baseline = cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        // Math.round on a float gives an int, so 49.6 shows as 50%.
        canvas.drawText(Math.round(mPercent) + "%", cx, baseline, mTextPaint);
    }
}
