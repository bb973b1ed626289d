/*
 * The password listeners post this after a focus change or a touch. It hides any system soft
 * keyboard on the password field's window, then shows TestView's keyboardLayout so input comes
 * from the app's own keys.
 */
package com.dordenia.android.appslockfree;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the keypad in place of the soft keyboard.
 */
public class ShowKeyboardRunnable implements Runnable {

	private final TestView view;

	public ShowKeyboardRunnable(TestView view) {
		this.view = view;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) view
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.passwordEdit.getWindowToken(), 0);
		view.keyboardLayout.setVisibility(View.VISIBLE);
	}
}
