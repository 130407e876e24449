/*
 * Draws a two-state switch whose look depends only on mChecked: onDraw paints the track in the on
 * or off color and places the thumb at the right or left end. A click goes through performClick,
 * which flips mChecked, asks for a redraw and then reports the new state to the listener.
 * setChecked changes the state from code and redraws only when the value actually differs.
 * onMeasure asks for a fixed 48 by 28 dp plus padding, and the parent's measure spec can override
 * that size.
 */
package com.elneren.lib.switchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it and tells the
 * listener; setChecked only sets the shown state and does not call the listener.
 */
public class SwitchView extends View {
	private static final int COLOR_TRACK_ON = 0xFF4CAF50;
	private static final int COLOR_TRACK_OFF = 0xFFBDBDBD;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	private static final int DEFAULT_WIDTH_DP = 48;
	private static final int DEFAULT_HEIGHT_DP = 28;

	private boolean mChecked;
	private OnSwitchChangedListener mOnSwitchChangedListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();

	public interface OnSwitchChangedListener {
		void onSwitchChange(SwitchView view, boolean check);
	}

	public SwitchView(Context context) {
		super(context);
		// Made clickable so that a tap reaches performClick, since a plain View is not clickable
		// by default.
		setClickable(true);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			invalidate();
		}
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		mOnSwitchChangedListener = listener;
	}

	/**
	 * A tap (a click) flips the state, then the listener gets the new state.
	 */
	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		if (mOnSwitchChangedListener != null) {
			mOnSwitchChangedListener.onSwitchChange(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2.0, 48 dp gives 96 px and 28 dp gives 56 px, each plus padding. The
		// + 0.5f rounds to the nearest pixel, the same way DensityUtil does.
		int width = (int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight();
		int height = (int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the spec is EXACTLY, or AT_MOST with a smaller
		// bound, in which case it uses the spec's size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// There is nothing to draw when padding leaves no room. This check also keeps the radius
		// and the inset from going negative.
		if (right - left <= 0 || height <= 0) {
			return;
		}
		// A radius of half the height turns the track's ends into full semicircles. The thumb's
		// center sits one radius in from the chosen end, so the thumb fits inside the end cap.
		// Example: a height of 56 px gives radius 28, inset 5.6 and a thumb radius of 22.4.
		float radius = height / 2;
		mTrackRect.set(left, top, right, bottom);
		mPaint.setColor(mChecked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		float inset = height / 10;
		float thumbX = mChecked ? right - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(thumbX, top + radius, radius - inset, mPaint);
	}
}
