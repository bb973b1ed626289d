/*
 * Runs on the main looper, so every view change here happens on the UI thread. Message 306 passes
 * work on to voiceHandler, whose VoiceHandlerCallback replies with 309. Messages 307 and 308 set
 * and clear the static TestView.isRecording that the lock screen shares.
 */
package com.dordenia.android.appslockfree;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * The lock screen's voice steps on the main thread: 307 starts listening, 308 stops it, 306 hands
 * the utterance to the check, 309 takes the check's result (arg1 1: the voice matched).
 */
final class MainMessageHandler extends Handler {
	private TestView view;

	MainMessageHandler(TestView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		case 306:
			view.stopLevelMeter();
			view.micSpinner.setVisibility(View.VISIBLE);
			// Only the first recorded utterance is sent to the check.
			view.voiceHandler.obtainMessage(306,
					view.voiceThread.getUtterances()[0]).sendToTarget();
			break;
		case 307:
			TestView.isRecording = true;
			TestView.startVoice(view);
			view.startLevelMeter();
			break;
		case 308:
			TestView.isRecording = false;
			if (view.voiceThread != null)
				view.voiceThread.stopRecording();
			view.stopLevelMeter();
			break;
		case 309:
			TestView.isRecording = false;
			view.micSpinner.setVisibility(View.GONE);
			// Any arg1 other than 1 shows the toast. That includes 0, which VoiceHandlerCallback
			// sends when reading the model failed.
			if (m.arg1 == 1)
				view.unlockFromVoice();
			else
				Toast.makeText(view, R.string.voice_not_matched,
						Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
