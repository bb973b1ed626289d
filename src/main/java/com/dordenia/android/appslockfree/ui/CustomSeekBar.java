/*
 * A horizontal slider drawn by hand: a calibration strip, a draggable icon above it, the min and
 * max labels below, and the current display value on the icon. The constructor reads range and
 * label settings from XML attributes and sizes the track to the screen width. Touches, or
 * setProgressValue, turn an icon position into a step index and back again. progressValue,
 * displayValue and both paints are static, so every instance shares them, and getProgressValue
 * returns whatever any instance set last.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dordenia.android.appslockfree.R;

public class CustomSeekBar extends View {
	
	private int min = 0;
	private int max = 100;
	/**
	 * Static, so it holds the value of the most recently touched or set slider rather than being
	 * kept per view.
	 */
	private static int progressValue = 50;
	private int step = 1;
	private int minLabel = 0;
	private int maxLabel = 100;
	private int labelStep = 1;
	private static int displayValue = 50;
	/**
	 * Number of steps on the track, (max - min) / step, e.g. (100 - 0) / 5 = 20.
	 */
	private int range = 0;
	private int calibrationResId;
	private int iconResId;
	private int iconLeft = 0;
	private int iconRight = 0;
	private int valueTextX = 0;
	
	private Resources resources;
	private Drawable iconDrawable;
	private Drawable calibrationDrawable;
	private static Paint edgeLabelPaint = new Paint();
	private static Paint valuePaint = new Paint();
	private static float textSize = 13;
	private SeekBarListener listener;
	private WindowManager windowManager;
	
	private int viewWidth = 320;
	private int padding = 0;
	private int textOffset = 12;
	private int topMargin = 10;

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ty =
				context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
		min = ty.getInt(R.styleable.CustomSeekBar_minValue, 0);
		max = ty.getInt(R.styleable.CustomSeekBar_maxValue, 100);
		progressValue = ty.getInt(R.styleable.CustomSeekBar_progressValue, 50);
		step = ty.getInt(R.styleable.CustomSeekBar_step, 1);
		minLabel = ty.getInt(R.styleable.CustomSeekBar_minLabel, min);
		maxLabel = ty.getInt(R.styleable.CustomSeekBar_maxLabel, max);
		labelStep = ty.getInt(R.styleable.CustomSeekBar_labelStep, step);
		displayValue = ty.getInt(R.styleable.CustomSeekBar_displayValue, progressValue);
		calibrationResId = ty.getResourceId(R.styleable.CustomSeekBar_calibration,
				R.drawable.seekbar_calibration);
		iconResId = ty.getResourceId(R.styleable.CustomSeekBar_icon, R.drawable.seekbar_icon);
		ty.recycle();
		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		// Each side gets 5% of the screen width: a 320-pixel screen gives padding 16 and a
		// 288-pixel track.
		padding = (int) ((viewWidth * 0.1) / 2);
		
		resources = context.getResources();
		calibrationDrawable = resources.getDrawable(calibrationResId);
		iconDrawable = resources.getDrawable(iconResId);
		
		// Integer division, so step must be non-zero; a remainder (e.g. 0..100 with step 30) drops
		// the partial last step.
		range = (max - min) / step;
		
		iconLeft = (viewWidth - iconDrawable.getIntrinsicWidth()) / 2;
		iconRight = (viewWidth + iconDrawable.getIntrinsicWidth()) / 2;
		
		setupPaint(textSize, edgeLabelPaint);
		setupPaint(textSize, valuePaint);
		valueTextX = (viewWidth - measureText(String.valueOf(displayValue),
				valuePaint)) / 2;
	}
	
	public static int getProgressValue() {
		return progressValue;
	}
	
	private static int measureText(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	private static void setupPaint(float textSize, Paint paint) {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(false);
	}
	
	/**
	 * Maps the touch x to a step index and moves the icon and value text there. x is clamped to
	 * the track, so x = 160 on a 320-pixel screen gives (160 - 16) / 288 = 0.5. With range 20 that
	 * floors to index 10, so progressValue = min + 10 * step and displayValue = minLabel + 10 *
	 * labelStep.
	 */
	private void updateFromTouch(MotionEvent event) {
		float perOfViewWidth = 0.0f;
		int trackWidth = viewWidth - padding * 2;
		int x = (int) event.getX();
		// Left of the track the fraction stays 0; right of it the fraction is forced to 1, so the
		// end value is reachable.
		if (x < padding) {
			x = padding;
		} else if (x > viewWidth - padding) {
			perOfViewWidth = 1.0f;
			x = viewWidth - padding;
		} else {
			perOfViewWidth = (float) (x - padding) / trackWidth;
		}
		iconLeft = x - iconDrawable.getIntrinsicWidth() / 2;
		iconRight = x + iconDrawable.getIntrinsicWidth() / 2;
		// Centres the value text on x, using the width of the value before this touch updates it.
		valueTextX = x - measureText(String.valueOf(progressValue),
				valuePaint) / 2;
		progressValue = min + (int) Math.floor(range * perOfViewWidth) * step;
		displayValue = minLabel + (int) Math.floor(range *
				perOfViewWidth) * labelStep;
	}
	
	/**
	 * Total height: icon above the strip, then the strip, then the edge labels (measured with the
	 * text of max), plus the text offset and top margin.
	 */
	private int measureHeight() {
		int height = calibrationDrawable.getIntrinsicHeight() + 
				iconDrawable.getIntrinsicHeight();
		String value = String.valueOf(max);
		Rect bounds = new Rect();
		edgeLabelPaint.getTextBounds(value, 0, value.length(), bounds);
		int textHeight = bounds.height();
		height += textHeight + textOffset;
		height += topMargin;
		return height;
	}
	
	/**
	 * Inverse of the touch mapping. With progress 50, min 0, step 5 and range 20, the index is 10,
	 * so the icon centre is 10/20*288 + 16 = 160. displayValue becomes minLabel plus that index
	 * times labelStep.
	 */
	public final void setProgressValue(int progressValue) {
		this.progressValue = progressValue;
		displayValue = minLabel + (int) (((float) progressValue - min) / step) * labelStep;
		int left = (int) ((float) (this.progressValue - min) / step / range *
				(viewWidth - padding * 2)) + padding;
		iconLeft = left - iconDrawable.getIntrinsicWidth() / 2;
		iconRight = left + iconDrawable.getIntrinsicWidth() / 2;
		valueTextX = left - measureText(String.valueOf(
				this.progressValue), valuePaint) / 2;
		invalidate();
	}
	
	public final void setListener(SeekBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iconDrawable == null || calibrationDrawable == null) {
			return;
		}
		// Layout from the top: topMargin, the icon, then the calibration strip spanning the padded
		// track; the edge labels sit near the bottom of the measured height.
		canvas.save();
		calibrationDrawable.setBounds(padding, iconDrawable.getIntrinsicHeight() +
				topMargin, viewWidth - padding, iconDrawable.getIntrinsicHeight() +
				topMargin + calibrationDrawable.getIntrinsicHeight());
		calibrationDrawable.draw(canvas);
		iconDrawable.setBounds(iconLeft, topMargin, iconRight,
				iconDrawable.getIntrinsicHeight() + topMargin);
		iconDrawable.draw(canvas);
		canvas.drawText(String.valueOf(minLabel), padding, measureHeight() -
				textOffset + 4, edgeLabelPaint);
		canvas.drawText(String.valueOf(maxLabel), viewWidth - padding -
				measureText(String.valueOf(maxLabel), edgeLabelPaint),
					measureHeight() - textOffset + 4, edgeLabelPaint);
		canvas.drawText(String.valueOf(displayValue),
				valueTextX, topMargin + (iconDrawable.getIntrinsicHeight() / 2),
				valuePaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the full screen width and the computed height; resolveSize then shrinks either
		// to fit the parent's constraints.
		int width = viewWidth;
		int height = measureHeight();
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		
		if (isEnabled()) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				// The pressed icon is shown while the finger is down; ACTION_UP switches back to
				// the configured icon.
				iconDrawable = resources.getDrawable(R.drawable.seekbar_icon_down);
				updateFromTouch(motionEvent);
				break;
			case MotionEvent.ACTION_MOVE:
				updateFromTouch(motionEvent);
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the gesture while the thumb is
					// dragged.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				iconDrawable = resources.getDrawable(iconResId);
				updateFromTouch(motionEvent);
				// A listener must be set before the first release, because it is called without a
				// null check.
				listener.onValueChanged();
			// ACTION_UP falls through into this case, so a release also clears the pressed state
			// and redraws.
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				invalidate();
				break;
			}
			return true;
		}
		return false;
	}
}
