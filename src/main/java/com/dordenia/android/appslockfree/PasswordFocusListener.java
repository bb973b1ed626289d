/*
 * Gaining focus posts showKeyRunnable to the view's queue, so the keypad appears after the focus
 * change has finished; losing focus does nothing.
 */
package com.dordenia.android.appslockfree;

import android.view.View;

/**
 * Focusing the lock screen's password field shows the keypad.
 */
public class PasswordFocusListener implements View.OnFocusChangeListener {

	private final TestView view;

	public PasswordFocusListener(TestView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.post(view.showKeyRunnable);
		}
	}
}
