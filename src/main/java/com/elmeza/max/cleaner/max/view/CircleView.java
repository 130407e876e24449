/*
 * Draws a stroked ring that fills in clockwise from the top, then a check mark made of two line
 * segments, and animates both from a background thread. A worker loop changes shared fields one
 * unit every mSpeed milliseconds and calls postInvalidate, and onDraw renders whatever those
 * fields hold. The fields are the arc sweep, then the first line's end, then the second line's
 * end. The three isDraw flags select the phase, which always runs in the order ring, first line,
 * second line. startViewAnim runs the same sequence as start, then waits 1200 ms and sends
 * MSG_SHOW to the handler given through setViewHandler.
 */
package com.elmeza.max.cleaner.max.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elmeza.max.cleaner.R;

/**
 * @desc CircleView 圆环打勾动画， 自定义布局
 */
public class CircleView extends View {
    /**
     * 圆环的颜色
     */
    private int mFirstColor;
    /**
     * 圆环的宽度
     */
    private int mCircleWidth;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 当前进度
     * 圆环的绘制
     */
    private int mProgress;

    /**
     * 动画每一步的间隔
     */
    private int mSpeed;

    /**
     * 第一个线的终点坐标
     */
    private int line1_x = 0;
    /**
     * These are offsets, not screen coordinates: onDraw adds line1_x to the first line's start x
     * and line1_y to the view's center y. Both grow together, so the first stroke runs at 45
     * degrees down and right.
     */
    private int line1_y = 0;

    /**
     * 第二个线的终点坐标
     */
    private int line2_x = 0;
    /**
     * These are also offsets from the first line's start x and from the center y. line2_x grows
     * while line2_y shrinks, so the second stroke rises up and right; onDraw also shifts both of
     * its ends left by half the stroke width.
     */
    private int line2_y = 0;

    /**
     * Recomputed on every onDraw from the width, so it stays 0 until the first draw; the animation
     * thread reads it to decide where each line stops.
     */
    private int lineRadius = 0;
    /**
     * 是否绘制
     */
    private boolean isDrawCircle = true;
    /**
     * At most one phase flag is true at a time, and clearing all three ends whichever loop is
     * running at its next check.
     */
    private boolean isDrawLine1 = false;
    private boolean isDrawLine2 = false;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only attributes actually set in XML or a style are visited, so any absent one leaves its
     * field at 0; without speed, each step sleeps 0 ms.
     */
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleView,
                defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CircleView_firstColor: // 圆环颜色
                    mFirstColor = a.getColor(a.getIndex(i), Color.WHITE);
                    break;
                case R.styleable.CircleView_circleWidth: // 圆环宽度
                    // applyDimension with COMPLEX_UNIT_PX returns 20 unchanged, so the fallback is
                    // 20 pixels.
                    mCircleWidth = a.getDimensionPixelOffset(a.getIndex(i), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.CircleView_speed: // 速度
                    mSpeed = a.getInt(a.getIndex(i), 20);
                    break;
            }
        }
        // The TypedArray goes back to a shared pool here and must not be read afterwards.
        a.recycle();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All positions come from the width alone and the height is never read. With width 300,
        // the center is 150, the first line starts at x 90, and lineRadius is 145.
        int center = getWidth() / 2;
        int center_line1_x = center - getWidth() / 5;//第一条线起点的横坐标
        // Subtracting half the stroke keeps the ring inside the view: with width 300 and stroke
        // 20, the arc path has radius 140, and the stroke's outer edge reaches 150.
        int centerRadious = center - mCircleWidth / 2;//画圆时的半径
        /*
        线张开的最大长度
         */
        lineRadius = getWidth() / 2 - 5;

        //画圆环
        mPaint.setStrokeWidth(mCircleWidth); // 设置画笔宽度
        mPaint.setAntiAlias(true);//设置抗锯齿
        mPaint.setStyle(Paint.Style.STROKE); //设置空心
        RectF oval = new RectF(center - centerRadious, center - centerRadious, center + centerRadious, center + centerRadious); // 用于定义的圆弧的形状和大小的界限 From Left Top let to right bottom
        mPaint.setColor(mFirstColor); // 设置圆环的颜色
        // The arc starts at -90 degrees, the top, and a positive sweep goes clockwise, closing the
        // ring when mProgress reaches 360.
        canvas.drawArc(oval, -90, mProgress, false, mPaint); // 根据进度画圆弧

        //绘制第一条线
        canvas.drawLine(center_line1_x, center, center_line1_x + line1_x, center + line1_y, mPaint);

        //绘制第二条线
        canvas.drawLine(center_line1_x + line1_x - mCircleWidth / 2, center + line1_y, center_line1_x + line2_x - mCircleWidth / 2, center + line2_y, mPaint);
    }

    /**
     * Starts a new thread on each call. No field is reset, so a call after a finished run finds
     * every flag false and draws nothing new.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                // Each pass adds one degree and posts a redraw, because this runs off the UI
                // thread. At 360 it switches to the first line without sleeping.
                while (isDrawCircle) {
                    mProgress++;
                    if (mProgress == 360) {

                        isDrawCircle = false;
                        isDrawLine1 = true;
                        postInvalidate();
                    } else {
                        isDrawCircle = true;
                        postInvalidate();
                        try {
                            Thread.sleep(mSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                while (isDrawLine1) {
                    // With lineRadius 145, the limit is 48, so the first line ends 48 px right of
                    // and below its start.
                    if (line1_x < lineRadius / 3) {
                        line1_x++;
                        line1_y++;
                        postInvalidate();
                        try {
                            Thread.sleep(mSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {

                        isDrawLine1 = false;
                        isDrawLine2 = true;
                    }
                }
                while (isDrawLine2) {
                    // This is true exactly once: it anchors the second line at the first line's
                    // end. It then pushes line1_x one past the limit, to 49 in the example, so
                    // neither this test nor the one below matches again.
                    if (line1_x == lineRadius / 3) {
                        line2_x = line1_x;
                        line2_y = line1_y;
                        line1_x++;
                        line1_y++;
                        postInvalidate();
                        try {
                            Thread.sleep(mSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (line1_x < lineRadius / 3) {
                        isDrawLine2 = false;
                    } else {
                        // Continuing the width-300 example, line2_x goes from 48 to 146 in 98
                        // steps, and line2_y goes from 48 to -50, ending above the center.
                        if (line2_x <= lineRadius) {
                            line2_x++;
                            line2_y--;
                            postInvalidate();
                            try {
                                Thread.sleep(mSpeed);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isDrawLine2 = false;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Kept as a field so startViewAnim can hand it to a thread. It differs from start only in what
     * follows the phase loops.
     */
    private Runnable mTasks=new Runnable() {
        @Override
        public void run() {

            while (isDrawCircle) {
                mProgress++;
                if (mProgress == 360) {

                    isDrawCircle = false;
                    isDrawLine1 = true;
                    postInvalidate();
                } else {
                    isDrawCircle = true;
                    postInvalidate();
                    try {
                        Thread.sleep(mSpeed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            while (isDrawLine1) {
                if (line1_x < lineRadius / 3) {
                    line1_x++;
                    line1_y++;
                    postInvalidate();
                    try {
                        Thread.sleep(mSpeed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {

                    isDrawLine1 = false;
                    isDrawLine2 = true;
                }
            }
            while (isDrawLine2) {
                if (line1_x == lineRadius / 3) {
                    line2_x = line1_x;
                    line2_y = line1_y;
                    line1_x++;
                    line1_y++;
                    postInvalidate();
                    try {
                        Thread.sleep(mSpeed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (line1_x < lineRadius / 3) {
                    isDrawLine2 = false;
                } else {
                    if (line2_x <= lineRadius) {
                        line2_x++;
                        line2_y--;
                        postInvalidate();
                        try {
                            Thread.sleep(mSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isDrawLine2 = false;
                    }
                }
            }
            // This is reached even after stopViewAnim, because clearing the flags only ends the
            // loops; the handler still gets MSG_SHOW 1200 ms later.
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // mHandler must already have been set through setViewHandler when this point is
            // reached.
            Message message = Message.obtain();
            message.what = MSG_SHOW;
            mHandler.sendMessage(message);
        }
    };

    public void startViewAnim(){
        // Each call starts another thread on the same runnable and the same shared fields.
        new Thread(mTasks).start();
    }
    /**
     * 停止动画效果
     */
    public void stopViewAnim(){
        // Only the flags are cleared. mProgress and the line offsets keep their values, so the
        // partly drawn ring and lines remain on later redraws.
        isDrawCircle = false;
        isDrawLine1 = false;
        isDrawLine2 = false;
    }

    private Handler mHandler;
    /**
     * This value goes into message.what when the sequence ends.
     */
    private static final int MSG_SHOW = 1;

    public void setViewHandler(Handler handler){
        this.mHandler = handler;
    }

}
