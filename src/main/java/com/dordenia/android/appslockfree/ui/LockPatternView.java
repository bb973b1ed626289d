/*
 * Records the ordered cells the finger passes, each at most once, and draws lines between
 * consecutive cells under the nine dots. A down event clears the old pattern and then falls
 * through into the move handling, so the first touched cell counts too. Only on up, and only if at
 * least one cell was hit, does the listener get a copy of the list, which later touches can't
 * change. Set a listener before any pattern is drawn, because up calls it without a null check.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the finger joins. The cells are their indexes 0-8, row by row; on
 * release the listener gets the list of the joined cells.
 */
public class LockPatternView extends View {

	/**
	 * Integer cell indexes in the order joined, with no duplicates.
	 */
	private final ArrayList pattern = new ArrayList();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.CYAN);
		linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public final void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public final void clearPattern() {
		pattern.clear();
		invalidate();
	}

	/**
	 * Joins the elements' string forms with no separator, e.g. cells 0, 4, 8 give "048".
	 */
	public static String patternToString(List pattern) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pattern.size(); i++) {
			text.append(pattern.get(i));
		}
		return text.toString();
	}

	private float cellX(int cell) {
		// Dot centres sit at 1/6, 3/6 and 5/6 of the width: in a 300 px view, cell 5 (column 2) is
		// at x 250.
		return getWidth() * (cell % 3 * 2 + 1) / 6f;
	}

	private float cellY(int cell) {
		return getHeight() * (cell / 3 * 2 + 1) / 6f;
	}

	// The cell whose dot is within a third of a cell of the point, or -1
	private int cellAt(float x, float y) {
		int column = (int) (x * 3 / getWidth());
		int row = (int) (y * 3 / getHeight());
		if (column < 0 || column > 2 || row < 0 || row > 2) {
			return -1;
		}
		int cell = row * 3 + column;
		float dx = (x - cellX(cell)) * 3 / getWidth();
		float dy = (y - cellY(cell)) * 3 / getHeight();
		// dx and dy are measured in cell widths, so the test is a distance of under 1/3 cell: with
		// 100 px cells the hit circle has a radius of about 33 px around the dot.
		return dx * dx + dy * dy < 1 / 9f ? cell : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
		// No break above: a down continues here, so the touched cell starts the pattern.
		case MotionEvent.ACTION_MOVE:
			int cell = cellAt(event.getX(), event.getY());
			if (cell >= 0 && !pattern.contains(Integer.valueOf(cell))) {
				pattern.add(Integer.valueOf(cell));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty()) {
				listener.onPatternComplete(new ArrayList(pattern));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 240 dp square, e.g. 480 px at density 2, and resolveSize fits that to the
		// parent's limits.
		int size = (int) (240 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 1/18 of the shorter side is half the hit radius from cellAt, which is a third of a cell,
		// or 1/9 of the side.
		float radius = Math.min(getWidth(), getHeight()) / 18f;
		// Lines are drawn first, so the dots sit on top of them.
		for (int i = 1; i < pattern.size(); i++) {
			int from = ((Integer) pattern.get(i - 1)).intValue();
			int to = ((Integer) pattern.get(i)).intValue();
			canvas.drawLine(cellX(from), cellY(from), cellX(to), cellY(to), linePaint);
		}
		for (int cell = 0; cell < 9; cell++) {
			dotPaint.setColor(pattern.contains(Integer.valueOf(cell)) ? Color.CYAN : Color.LTGRAY);
			canvas.drawCircle(cellX(cell), cellY(cell), radius, dotPaint);
		}
	}
}
