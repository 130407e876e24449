/*
 * A two-state lock/unlock toggle that inflates a layout holding a lock image and an unlock image
 * and shows one of them at a time. The mIsLock flag records the current state, and setLock and
 * setUnlock act only when that state actually changes. When they act, the change is either an
 * immediate visibility swap or a rotate-and-fade animation. The visibility swap runs after the
 * animations are started.
 */
package com.elneren.lib.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elneren.lib.applock.R;

public class LockButtonView extends RelativeLayout {
	public LockButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LockButtonView(Context context) {
		super(context);
		init();
		// The framework calls onFinishInflate only after XML inflation, so a view built in code
		// calls it by hand. Without this call the two image fields would stay null.
		onFinishInflate();
	}

	private ImageView mImageViewLock;
	private ImageView mImageViewUnlock;
	private AnimationSet mAnimationSet;
	/**
	 * Starts as locked, and onFinishInflate sets it back to true to match the visible lock image.
	 */
	private boolean mIsLock = true;

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.applock_item_lock_button, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageViewLock = (ImageView) findViewById(R.id.lock_image);
		mImageViewUnlock = (ImageView) findViewById(R.id.unlock_image);
		mImageViewLock.setVisibility(View.VISIBLE);
		mImageViewUnlock.setVisibility(View.GONE);
		mIsLock = true;
	}

	/**
	 * Does nothing when the view is already locked. The flag is flipped before animating because
	 * startAnim reads it to choose which image to leave visible.
	 */
	public void setLock(boolean isAnim) {
		if (!mIsLock) {
			mIsLock = true;
			if (isAnim)
				startAnim(mImageViewUnlock, getHeight(), mImageViewLock, -getHeight());
			else
				showLocked();
		}
	}

	/**
	 * Mirror of setLock: it returns early when already unlocked and flips mIsLock before startAnim
	 * reads it.
	 */
	public void setUnlock(boolean isAnim) {
		if (mIsLock) {
			mIsLock = false;
			if (isAnim)
				startAnim(mImageViewLock, -getHeight(), mImageViewUnlock, getHeight());
			else
				showUnlocked();
		}
	}

	private void showLocked() {
		mImageViewUnlock.setVisibility(View.GONE);
		mImageViewLock.setVisibility(View.VISIBLE);
	}

	private void showUnlocked() {
		mImageViewUnlock.setVisibility(View.VISIBLE);
		mImageViewLock.setVisibility(View.GONE);
	}

	/**
	 * The outgoing view turns a full circle about a pivot at half this layout's size while fading
	 * from 1 to 0 over 300 ms, and fillAfter keeps it faded. The incoming view does the same while
	 * fading in, but starts 80 ms later.
	 */
	private void startAnim(View hideView, float hidePosition, View viewShow, float showPosition) {
		RotateAnimation rotateAnim1 = new RotateAnimation(0, 360, getWidth() / 2, getHeight() / 2);
		rotateAnim1.setDuration(300);
		rotateAnim1.setFillAfter(true);
		AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.0f);
		alpha1.setDuration(300);
		alpha1.setFillAfter(true);
		AnimationSet animSet1 = new AnimationSet(true);
		animSet1.addAnimation(rotateAnim1);
		animSet1.addAnimation(alpha1);

		RotateAnimation rotateAnim2 = new RotateAnimation(0, 360, getWidth() / 2, getHeight() / 2);
		rotateAnim2.setDuration(300);
		rotateAnim2.setStartOffset(80);
		AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
		alpha2.setDuration(300);
		alpha2.setStartOffset(80);
		AnimationSet animSet2 = new AnimationSet(true);
		animSet2.addAnimation(rotateAnim2);
		animSet2.addAnimation(alpha2);

		hideView.startAnimation(animSet1);
		viewShow.startAnimation(animSet2);
		// Relies on the caller having already updated mIsLock to the new state.
		if (!mIsLock)
			showUnlocked();
		else
			showLocked();

	}
}
