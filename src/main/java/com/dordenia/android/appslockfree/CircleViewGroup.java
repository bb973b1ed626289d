/*
 * Builds a fixed row of LockView children whose count comes from a styleable integer attribute,
 * sizes itself from the display height, and lays the children out left to right. The constructor
 * creates and adds every child, so onMeasure and onLayout work only on the array filled there.
 */
package com.dordenia.android.appslockfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dordenia.android.appslockfree.ui.LockView;

// define a custom group class
public class CircleViewGroup extends ViewGroup {

	private int count;
	private LockView[] views;
	private WindowManager mWm;
	private int measuredWidth;
	private int measuredHeight;
	private int i;

	public CircleViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// obtain properties via styleable attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SeekBarImageSwitcher);
		// The count falls back to 1 when the attribute is absent.
		count = a.getInteger(R.styleable.SeekBarImageSwitcher_count, 1);
		a.recycle();

		views = new LockView[count];
		// Only the child at index 1 gets true as its last constructor argument. The field i is
		// also the loop counter in onLayout.
		for (i = 0; i < count; i++) {
			views[i] = new LockView(context, mWm.getDefaultDisplay().getHeight(),
					i==1);
			addView(views[i]);
		}
		// This uses integer division. For example, a 1920-pixel display gives a height of 53, and
		// with a count of 4 the width is 53*2*4 = 424.
		measuredHeight = mWm.getDefaultDisplay().getHeight() / 36;
		measuredWidth = measuredHeight * 2 * count;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// measure the position of views before draw
		for (i = 0; i < count; i++) {
			views[i].measure(r - l, b - t);
			// Child i starts at i times its own measured width, so children of equal width sit
			// edge to edge.
			views[i].layout(views[i].getMeasuredWidth() * i, 0,
					views[i].getMeasuredWidth() * (1 + i ),
					views[i].getMeasuredHeight());
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

}
