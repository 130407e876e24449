/*
 * Animates a view's layout height linearly, from its height at setParams time to a target, by
 * setting the layout params on each frame and requesting a new layout.
 */
package com.elmeza.max.cleaner.max.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private View view;

    private int startHeight;
    private int deltaHeight;

    public ResizeAnimation(View view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (startHeight + deltaHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void setParams(int targetHeight) {
        // Call this after the view is laid out, when getHeight is real. From 100 to 300, delta is
        // 200 and the height halfway through is 200.
        startHeight = view.getHeight();
        deltaHeight = targetHeight - startHeight;
    }
}
