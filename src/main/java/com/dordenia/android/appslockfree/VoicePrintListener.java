/*
 * Serves as the enrollment dialog's cancel handler and as the recording thread's listeners.
 * onVoiceDone arrives on the recording thread, so it posts this object to the UI thread, where run
 * saves the voice print. The level, start and unlock callbacks have nothing to do during
 * enrollment and stay empty.
 */
package com.dordenia.android.appslockfree;

import android.content.DialogInterface;

import com.dordenia.android.appslockfree.mic.VoiceProgressListener;
import com.dordenia.android.appslockfree.sensor.VoiceEventListener;

/**
 * The voice print dialog: once the three takes are in, they are enrolled on the main thread;
 * the cancel button stops the recording.
 */
final class VoicePrintListener implements VoiceProgressListener, VoiceEventListener,
		DialogInterface.OnClickListener, Runnable {

	private SettingActivity activity;

	VoicePrintListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVoiceDone() {
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		SettingActivity.saveVoicePrint(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingActivity.stopVoice(activity);
	}

	@Override
	public void onVoiceLevel(float level) {
	}

	@Override
	public void onVoiceStart() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public void unlockFromVoice() {
	}
}
