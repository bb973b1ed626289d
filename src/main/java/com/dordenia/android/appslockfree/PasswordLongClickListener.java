/*
 * Returning true marks the long click as handled, so the field's own long-click handling never
 * runs.
 */
package com.dordenia.android.appslockfree;

import android.app.Activity;
import android.view.View;

/**
 * Consumes a long click on a password field, so no text menu opens.
 */
public class PasswordLongClickListener implements View.OnLongClickListener {

	private final Activity activity;

	public PasswordLongClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
