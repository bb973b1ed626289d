/*
 * A GridView that, after expand() is called, measures its height as AT_MOST Integer.MAX_VALUE >>
 * 2, so it reports the height of all its rows instead of scrolling.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DrogGridView extends GridView {

	private boolean expanded = false;

	public DrogGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void expand() {
		expanded = true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The shift keeps the size within the 30 bits a MeasureSpec holds; the top two bits
			// carry the mode.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
