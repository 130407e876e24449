/*
 * Draws one soft white dot for the scan background. Its radius (10 to 49) and paint alpha (50 to
 * 99) are picked at random once, in the constructor. The view measures itself as a square whose
 * side is twice the radius, so the gradient circle fills it exactly. A random position and the
 * radius are exposed for the parent layout.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.Random;

public class ScanBgStarView extends View {

    private Paint paint = new Paint();

    private PointF mPosition;
    private float mRadius;

    public ScanBgStarView(Context context) {
        super(context);

        mPosition = getRandomPointF();
        mRadius = getRandNum(10, 50);

        paint.setColor(Color.WHITE);
        paint.setAlpha(getRandNum(50, 100));
        paint.setAntiAlias(true);

        // The gradient is centred at (mRadius, mRadius), the middle of the measured square, with
        // three colour stops at the centre, at half the radius and at the edge.
        RadialGradient rg = new RadialGradient(mRadius, mRadius, mRadius,
                new int[]{0xa0ffffff, 0x50ffffff, 0x0fffffff},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP);

        paint.setShader(rg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; a radius of 23 gives a 46 by 46 view.
        int i = (int)(mRadius * 2);
        setMeasuredDimension(i, i);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(mRadius, mRadius, mRadius, paint);
    }

    /**
     * Returns start plus a value in [0, end - start), so end is excluded. When end is not above
     * start, it returns start unchanged.
     */
    private int getRandNum(int start, int end) {
        int range = end - start;
        int ret = start;
        if(range > 0) {
            Random random = new Random();
            ret = start + random.nextInt(range);
        }
        return ret;
    }

    /**
     * Both coordinates lie in [0, 1), not in pixels.
     */
    private PointF getRandomPointF() {
        Random r = new Random();
        PointF ret = new PointF();

        ret.x = r.nextFloat();
        ret.y = r.nextFloat();

        return ret;
    }

    public PointF getPostion() {
        return mPosition;
    }

    public float getRadius() {
        return mRadius;
    }
}
