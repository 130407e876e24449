/*
 * Stand-in for the pattern-lock view library (com.eftimoff.patternview), which is not served by any
 * package registry. Written for this project from its callers: one dot of the 3x3 grid of PatternView.
 */
package com.eftimoff.patternview.cells;

/**
 * One dot of the pattern grid, by row and column (both 0..2).
 */
public class Cell {
	private final int mRow;
	private final int mColumn;

	public Cell(int row, int column) {
		mRow = row;
		mColumn = column;
	}

	public int getRow() {
		return mRow;
	}

	public int getColumn() {
		return mColumn;
	}
}
