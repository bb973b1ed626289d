/*
 * onMeasure ignores the parent's specs and always reports a square of size; a 1800 px display
 * height gives 50 px with a 5 px stroke. The stroke is a tenth of size by integer division, at
 * least 1. The radius is reduced by the stroke, so an outline stays inside the view.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** One circle of a CircleViewGroup, displayHeight / 36 across; filled or an outline. */
public class LockView extends View {

	private int size;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockView(Context context, int displayHeight, boolean filled) {
		super(context);
		size = displayHeight / 36;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(Math.max(1, size / 10));
		paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
