/*
 * Moves the cursor through SignInPasswordTouchListener.placeCursor without the soft keyboard, then
 * posts showKeyRunnable so the app's keypad shows instead. Returning true stops the field from
 * handling the touch itself.
 */
package com.dordenia.android.appslockfree;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the lock screen's password field places the cursor and shows the keypad.
 */
public class PasswordTouchListener implements View.OnTouchListener {

	private final TestView view;

	public PasswordTouchListener(TestView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		SignInPasswordTouchListener.placeCursor(view.passwordEdit, event);
		v.post(view.showKeyRunnable);
		return true;
	}
}
