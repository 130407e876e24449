/*
 * Lays out a ring of ScanBgStarView dots around its own centre and can send each dot sliding
 * toward that centre in a repeating animation. init builds evenly spaced unit directions and one
 * star per direction. onLayout then places each star at a random distance just beyond half of the
 * shorter side. Setting the view's tag to "animation" in XML turns the motion on.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

public class ScanBgView extends LinearLayout {

    private ArrayList<ScanBgStarView> mStarViewList = new ArrayList<ScanBgStarView>();

    /**
     * Unit vectors, one per bone, which onLayout scales by a distance to find each star's centre.
     */
    private ArrayList<PointF> mBonePoints = new ArrayList<PointF>();
    private int mBoneCount = 10;

    /**
     * onLayout takes stars from mStarViewList in bone order, so the list size must stay equal to
     * mBoneCount times this value.
     */
    private static int mViewPerBone = 1;

    private boolean mAnimation = false;

    public ScanBgView(Context context) {
        super(context);

        init(context);
    }

    public ScanBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        // Read after super has applied the XML attributes, so a tag set in the layout file is
        // already present.
        final String tag = (String) getTag();
        if (tag != null && tag.equals("animation")) {
            mAnimation = true;
        } else {
            mAnimation = false;
        }
    }

    public ScanBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        // With ten bones the step is 36 degrees. Sin gives x and cos gives y, so bone 0 is (0, 1),
        // straight below the centre in screen coordinates.
        double unit = 360.0/mBoneCount;
        for (int i = 0; i < mBoneCount; i++) {
            float x = (float) Math.sin(Math.toRadians(unit * i));
            float y = (float) Math.cos(Math.toRadians(unit * i));
            mBonePoints.add(new PointF(x, y));
        }

        for (int i = 0; i < mBoneCount * mViewPerBone; i++) {
            mStarViewList.add(new ScanBgStarView(context));
        }

        for (ScanBgStarView i : mStarViewList) {
            addView(i);
        }

        // A zero spec means unspecified, so each star takes its own twice-radius size before
        // onLayout reads its radius.
        measure(0, 0);

        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width = getWidth();
        int height = getHeight();

        int index = 0;
        // For a 600 by 800 view, max is 300 and delta is 75.
        int max = Math.min(width, height) / 2;
        int delta = max / 4;
        for(PointF point : mBonePoints) {
            for(int i = 0; i < mViewPerBone; i++) {
                int distance = getRandNum(0, delta);

                // Even indices sit outside the ring at max plus up to delta, and odd ones sit
                // inside at max minus it. With one view per bone only the outer case runs, giving
                // distances from 300 to 374 in the example.
                if(i % 2 == 0) {
                    distance += max;
                } else {
                    distance = max - distance;
                }

                // In the 600 by 800 example, bone 0 at distance 320 gives x = 300 and y = 720.
                int x = (int)(point.x * distance) + (width / 2);
                int y = (int)(point.y * distance) + (height / 2);

                ScanBgStarView view = mStarViewList.get(index);
                float radius = view.getRadius();

                // The star is laid out centred on that point, using its own radius.
                view.layout((int)(x - radius), (int)(y - radius), (int)(x + radius), (int)(y + radius));
                index++;

                //animation
                if(mAnimation) {
                    // Slides from the star's spot to the view centre and restarts, repeating
                    // forever, with a random duration of 500 to 2999 ms. Because onLayout runs on
                    // every layout pass, positions and animations are picked at random again each
                    // time.
                    TranslateAnimation ta = new TranslateAnimation(0, (width / 2) - x, 0, (height / 2) - y);
                    ta.setDuration(getRandNum(500, 3000));
                    ta.setRepeatCount(Animation.INFINITE);
                    view.startAnimation(ta);
                }
            }
        }
    }

    private int getRandNum(int start, int end) {
        int range = end - start;
        int ret = start;
        if(range > 0) {
            Random random = new Random();
            ret = start + random.nextInt(range);
        }
        return ret;
    }
}
