/*
 * Does not stop recording itself: it posts 308 to the lock screen's main handler. That handler
 * clears isRecording and stops the thread's recording and the level meter on the UI thread.
 */
package com.dordenia.android.appslockfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * VoiceClose and a USB storage connection stop voice recording.
 */
public class VoiceCloseReceiver extends BroadcastReceiver {

	private final TestView view;

	public VoiceCloseReceiver(TestView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.mainHandler.sendEmptyMessage(308);
	}
}
