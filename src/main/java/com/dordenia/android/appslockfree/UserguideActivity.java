/*
 * Shows a paged user guide in a Workspace, with a row of indicator views that tracks the current
 * page. Each page change enables only the matching indicator. Selecting the page whose index
 * equals the indicator count, one past the last indicator, finishes the activity. Portrait
 * orientation is requested both on create and on every resume.
 */
package com.dordenia.android.appslockfree;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dordenia.android.appslockfree.widget.PageChangeListener;
import com.dordenia.android.appslockfree.widget.Workspace;

public class UserguideActivity extends Activity implements
		PageChangeListener{

	private Workspace workspace;
	private LinearLayout indicatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userguide);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		workspace = (Workspace) findViewById(R.id.workspace);
		workspace.setPageChangeListener(this);
		indicatorLayout = (LinearLayout) findViewById(R.id.llayout);
		updateIndicator(0);
	}

	private void updateIndicator(int position) {

		// Disables every indicator, then enables the one at position. An index past the last
		// child, such as 3 with three indicators, leaves all of them disabled, because getChildAt
		// returns null.
		int childCount = indicatorLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			indicatorLayout.getChildAt(i).setEnabled(false);
		}

		View visibleChild = indicatorLayout.getChildAt(position);
		if (visibleChild != null) {
			visibleChild.setEnabled(true);
		}
	}

	@Override
	public final void onPageSelected(int pageIndex) {

		updateIndicator(pageIndex);

		// With three indicators, pages 0 to 2 stay open and selecting page 3 closes the guide.
		if (pageIndex == indicatorLayout.getChildCount()) {
			finish();
		}
	}

	@Override
	public final void onPageDragged(int direction) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requested again on resume, so portrait holds each time the guide returns to the
		// foreground.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
