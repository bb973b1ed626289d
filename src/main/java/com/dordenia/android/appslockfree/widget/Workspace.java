/*
 * Children are laid out at x = i × width, so page i is in view when scrollX is i × width. A move
 * scrolls by the finger's movement, kept between the first and last page, and reports its
 * direction. Up or cancel picks the target page from the offset and the velocity, then snaps to it
 * with a Scroller that computeScroll steps through frame by frame. Set a listener before any
 * touch, since both callbacks are made without a null check.
 */
package com.dordenia.android.appslockfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page wide each. A horizontal drag scrolls it; on release
 * it settles on the next, the previous or the same page and tells its listener.
 */
public class Workspace extends ViewGroup {

	/**
	 * In pixels per second, as computeCurrentVelocity(1000) reports; a fast enough fling changes
	 * page even when less than a third of a page was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private PageChangeListener listener;
	private int currentPage = 0;
	private float lastX;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops it where it is; currentPage already holds the target, so
			// the next release measures its offset from that page.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, which scrolls toward the next page.
			int dx = (int) (lastX - x);
			lastX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			// Keeps scrollX between 0 and maxX: with three 300 px pages maxX is 600, and at
			// scrollX 590 a 20 px move is cut to 10.
			dx = Math.max(-getScrollX(), Math.min(dx, maxX - getScrollX()));
			if (dx != 0) {
				scrollBy(dx, 0);
				listener.onPageDragged(dx > 0 ? 1 : -1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int offset = getScrollX() - currentPage * getWidth();
			int page = currentPage;
			// With width 300, an offset of 120 moves on and 80 stays, unless a fling above 600
			// px/s overrides it.
			if (offset > getWidth() / 3 || velocity < -SNAP_VELOCITY) {
				page++;
			} else if (offset < -getWidth() / 3 || velocity > SNAP_VELOCITY) {
				page--;
			}
			snapToPage(page);
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// The target is clamped, so a fling past either end settles on the first or last page; the
		// listener is told even when the page didn't change.
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = currentPage * getWidth() - getScrollX();
		// 2 ms per pixel: a 300 px snap takes 600 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		listener.onPageSelected(currentPage);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
