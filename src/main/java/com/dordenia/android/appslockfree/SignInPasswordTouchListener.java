/*
 * The sign-in screen uses this listener directly, and the lock screen's PasswordTouchListener uses
 * placeCursor. Both move the cursor by touch while keeping the system keyboard away.
 */
package com.dordenia.android.appslockfree;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Places the cursor in the sign-in password field without raising the soft keyboard.
 */
public class SignInPasswordTouchListener implements View.OnTouchListener {

	private final FirstActivity activity;

	public SignInPasswordTouchListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		placeCursor(activity.passwordField, event);
		// Returning true consumes the touch, so the field does not handle it a second time with
		// its real input type.
		return true;
	}

	// Lets the field take the touch with no input type, so no soft keyboard comes up
	static void placeCursor(EditText field, MotionEvent event) {
		int inputType = field.getInputType();
		// The saved type is restored right after, so only this one touch runs with TYPE_NULL.
		field.setInputType(InputType.TYPE_NULL);
		field.onTouchEvent(event);
		field.setInputType(inputType);
	}
}
