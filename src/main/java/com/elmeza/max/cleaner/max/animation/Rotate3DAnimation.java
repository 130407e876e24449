/*
 * Turns a view around the vertical axis in perspective, moving linearly in time from one angle to
 * another, about a pivot at (mPosX, mPosY) in the view's coordinates. On each frame a Camera
 * rotation is written into the transformation matrix.
 */
package com.elmeza.max.cleaner.max.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
    private float mFromDegrees;

    private float mPosX = 0f;
    private float mPosY = 0f;

    private float mToDegrees;

    public Rotate3DAnimation(float mFromDegrees, float mToDegrees, float mPosX,
                             float mPosY) {
        this.mFromDegrees = mFromDegrees;
        this.mToDegrees = mToDegrees;
        this.mPosX = mPosX;
        this.mPosY = mPosY;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees
                + (mToDegrees - mFromDegrees) * interpolatedTime;
        final Matrix matrix = t.getMatrix();
        Camera mC = new Camera();
        mC.save();
        mC.rotateY(degrees);
        mC.getMatrix(matrix);
        mC.restore();
        // Moves the pivot to the origin before the rotation and back after it; without both steps
        // the view would turn around its left edge.
        matrix.preTranslate(-mPosX, -mPosY);
        matrix.postTranslate(mPosX, mPosY);
    }
}
