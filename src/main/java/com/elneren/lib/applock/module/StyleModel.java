/*
 * Holds a style as top color, bottom color and border strings, set and read through plain
 * accessors.
 */
package com.elneren.lib.applock.module;

/**
 * Model of application style
 */

public class StyleModel {
    private String mTopColor;
    private String mBottomColor;
    private String mBorder;
    private boolean mIsGradient;

    public String getTopColor() {
        return mTopColor;
    }

    public String getBottomColor() {
        return mBottomColor;
    }

    public String getBorder() {
        return mBorder;
    }

    /**
     * The result is derived from the two colors rather than stored: it is true whenever they
     * differ, and it throws NullPointerException if the top color was never set.
     */
    public boolean isGradient() {
        return !mTopColor.equals(mBottomColor);
    }

    public void setTopColor(String topColor) {
        mTopColor = topColor;
    }

    public void setBottomColor(String bottomColor) {
        mBottomColor = bottomColor;
    }

    public void setBorder(String border) {
        mBorder = border;
    }
}
