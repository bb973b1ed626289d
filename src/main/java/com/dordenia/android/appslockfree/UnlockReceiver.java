/*
 * Finishes the TestView lock screen for any broadcast it gets. The action is not checked, so every
 * intent it is registered for closes the screen.
 */
package com.dordenia.android.appslockfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the lock screen on UNLOCK, and when the system dialogs close (home pressed).
 */
public class UnlockReceiver extends BroadcastReceiver {

	private final TestView view;

	public UnlockReceiver(TestView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.finish();
	}
}
