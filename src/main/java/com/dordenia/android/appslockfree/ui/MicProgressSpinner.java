/*
 * Draws a 270-degree arc inset by its stroke, which is an eighth of the width, then schedules its
 * own redraw 80 ms later, so it keeps animating for as long as it is drawn. Each frame moves the
 * start angle on by 30 degrees, wrapping at 360, so one turn takes 12 frames, about 960 ms.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc that turns while it is shown: each draw moves it on and asks for the next one.
 */
public class MicProgressSpinner extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private int angle = 0;

	public MicProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 8.0F;
		paint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(bounds, angle, 270, false, paint);
		angle = (angle + 30) % 360;
		postInvalidateDelayed(80);
	}
}
