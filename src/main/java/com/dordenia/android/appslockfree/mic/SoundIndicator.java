/*
 * Draws one filled rectangle from the left edge. setLevel takes effect only between startAnimating
 * and stopAnimating, and stopping resets the bar to empty.
 */
package com.dordenia.android.appslockfree.mic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar as wide as the microphone level while listening; empty when stopped.
 */
public class SoundIndicator extends View {
	private Paint paint = new Paint();
	private float level = 0.0F;
	private boolean animating = false;

	public SoundIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
	}

	public void startAnimating() {
		animating = true;
		invalidate();
	}

	public void stopAnimating() {
		animating = false;
		level = 0.0F;
		invalidate();
	}

	public void setLevel(float level) {
		if (animating) {
			// Capped at 1 so the bar never passes the view's width; e.g. 0.25 on a 200-pixel view
			// draws 50 pixels.
			this.level = Math.min(level, 1.0F);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * level, getHeight(), paint);
	}
}
