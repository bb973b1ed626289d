/*
 * Workspace reports a drag direction of 1 or -1 per move, and the page it settles on.
 */
package com.dordenia.android.appslockfree.widget;

public interface PageChangeListener {

	void onPageSelected(int pageIndex);

	void onPageDragged(int direction);
}
