/*
 * Stand-in for the pattern-lock view library (com.eftimoff.patternview), which is not served by any
 * package registry. Written for this project from its callers (com.elneren.lib.applock.view): a
 * small working 3x3 pattern grid with only the members the app lock uses.
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

/**
 * A 3x3 grid of dots. Touching and dragging over the dots joins them into a pattern; lifting the
 * finger reports it as the dot numbers in order (1..9, counted row by row, e.g. "1235") with its
 * length. The joined dots and the path stay drawn until clearPattern.
 */
public class PatternView extends View {
	private static final int GRID = 3;
	/** Hit radius of a dot, as a part of the cell size. */
	private static final float HIT_RADIUS = 0.35f;
	/** Drawn half-size of a dot, as a part of the cell size. */
	private static final float DOT_RADIUS = 0.25f;
	private static final int DEFAULT_SIZE_DP = 240;

	private final Cell[][] mCells = new Cell[GRID][GRID];
	private final boolean[][] mSelected = new boolean[GRID][GRID];
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
	/** True between the finger going down and up; the path then follows the finger. */
	private boolean mDrawing;
	private float mTouchX, mTouchY;

	private Drawable mDefaultDrawable;
	private Drawable mSelectedDrawable;
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	private OnPatternDetectedListener mOnPatternDetectedListener;
	private OnPatternStartListener mOnPatternStartListener;

	public interface OnPatternDetectedListener {
		/**
		 * Called when the finger is lifted after touching at least one dot. The list is a copy, so
		 * the view may be cleared inside the callback.
		 */
		void onPatternDetected(String pattern, int patternSize, ArrayList<Cell> cells);
	}

	public interface OnPatternStartListener {
		/** Called when the finger first goes down on the view. */
		void onPatternStart();
	}

	public PatternView(Context context) {
		super(context);
		init();
	}

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		for (int row = 0; row < GRID; row++) {
			for (int column = 0; column < GRID; column++) {
				mCells[row][column] = new Cell(row, column);
			}
		}
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setColor(Color.GRAY);
		mDotPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
		mOnPatternDetectedListener = listener;
	}

	public void setOnPatternStartListener(OnPatternStartListener listener) {
		mOnPatternStartListener = listener;
	}

	/**
	 * Forgets the joined dots and redraws the empty grid.
	 */
	public void clearPattern() {
		mPattern.clear();
		for (int row = 0; row < GRID; row++) {
			for (int column = 0; column < GRID; column++) {
				mSelected[row][column] = false;
			}
		}
		mDrawing = false;
		invalidate();
	}

	public void setPathColor(int color) {
		mPathPaint.setColor(color);
		invalidate();
	}

	/** Image of a dot that is not joined. */
	public void setDefaultBitmap(int drawableResId) {
		mDefaultDrawable = getResources().getDrawable(drawableResId);
		invalidate();
	}

	/** Image of a dot that is not joined; null draws a plain grey dot. */
	public void setDefaultBitmap(Bitmap bitmap) {
		mDefaultDrawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		invalidate();
	}

	/** Image of a joined dot. */
	public void setSelectedBitmap(int drawableResId) {
		mSelectedDrawable = getResources().getDrawable(drawableResId);
		invalidate();
	}

	/** Image of a joined dot; null draws a plain dot in the path colour. */
	public void setSelectedBitmap(Bitmap bitmap) {
		mSelectedDrawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		invalidate();
	}

	/**
	 * Error feedback: the grid shakes sideways for a moment.
	 */
	public void shake() {
		float distance = 10 * getResources().getDisplayMetrics().density;
		Animation animation = new TranslateAnimation(0, distance, 0, 0);
		animation.setInterpolator(new CycleInterpolator(4));
		animation.setDuration(200);
		startAnimation(animation);
	}

	/**
	 * Square: the smaller of the offered sides, or DEFAULT_SIZE_DP when no side is limited.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			size = heightSize;
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			size = widthSize;
		} else {
			size = Math.min(widthSize, heightSize);
		}
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	private float getCellSize() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(0, Math.min(width, height)) / (float) GRID;
	}

	private float getCenterX(int column) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float cellSize = getCellSize();
		return getPaddingLeft() + (width - cellSize * GRID) / 2 + cellSize * column + cellSize / 2;
	}

	private float getCenterY(int row) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cellSize = getCellSize();
		return getPaddingTop() + (height - cellSize * GRID) / 2 + cellSize * row + cellSize / 2;
	}

	/**
	 * The dot whose hit circle holds the point, or null.
	 */
	private Cell getCellAt(float x, float y) {
		float radius = getCellSize() * HIT_RADIUS;
		for (int row = 0; row < GRID; row++) {
			for (int column = 0; column < GRID; column++) {
				float dx = x - getCenterX(column);
				float dy = y - getCenterY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					return mCells[row][column];
				}
			}
		}
		return null;
	}

	private void addTouchedCell(float x, float y) {
		Cell cell = getCellAt(x, y);
		if (cell != null && !mSelected[cell.getRow()][cell.getColumn()]) {
			mSelected[cell.getRow()][cell.getColumn()] = true;
			mPattern.add(cell);
		}
	}

	private String getPatternString() {
		StringBuilder builder = new StringBuilder();
		for (Cell cell : mPattern) {
			builder.append(cell.getRow() * GRID + cell.getColumn() + 1);
		}
		return builder.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			mDrawing = true;
			if (mOnPatternStartListener != null) {
				mOnPatternStartListener.onPatternStart();
			}
			addTouchedCell(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDrawing) {
				return true;
			}
			// Points batched since the last event, so a fast stroke does not skip a dot.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addTouchedCell(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addTouchedCell(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (!mDrawing) {
				return true;
			}
			addTouchedCell(x, y);
			mDrawing = false;
			invalidate();
			if (!mPattern.isEmpty() && mOnPatternDetectedListener != null) {
				mOnPatternDetectedListener.onPatternDetected(getPatternString(), mPattern.size(),
						new ArrayList<Cell>(mPattern));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			return true;
		default:
			return super.onTouchEvent(event);
		}
		mTouchX = x;
		mTouchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellSize = getCellSize();
		if (!mPattern.isEmpty()) {
			mPath.reset();
			Cell first = mPattern.get(0);
			mPath.moveTo(getCenterX(first.getColumn()), getCenterY(first.getRow()));
			for (int i = 1; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				mPath.lineTo(getCenterX(cell.getColumn()), getCenterY(cell.getRow()));
			}
			if (mDrawing) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mPathPaint.setStrokeWidth(cellSize / 12);
			canvas.drawPath(mPath, mPathPaint);
		}
		int half = (int) (cellSize * DOT_RADIUS);
		for (int row = 0; row < GRID; row++) {
			for (int column = 0; column < GRID; column++) {
				int cx = (int) getCenterX(column);
				int cy = (int) getCenterY(row);
				boolean selected = mSelected[row][column];
				Drawable dot = selected ? mSelectedDrawable : mDefaultDrawable;
				if (dot != null) {
					dot.setBounds(cx - half, cy - half, cx + half, cy + half);
					dot.draw(canvas);
				} else {
					mDotPaint.setColor(selected ? mPathPaint.getColor() : Color.LTGRAY);
					canvas.drawCircle(cx, cy, half / 2f, mDotPaint);
				}
			}
		}
	}
}
