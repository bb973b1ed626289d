/*
 * VoicePrintListener implements these with empty bodies, and VoiceRecordThread calls onVoiceStart.
 */
package com.dordenia.android.appslockfree.sensor;

/**
 * The lock screen's events: speech started, and the unlocks.
 */
public interface VoiceEventListener {

	void onVoiceStart();

	void unlock();

	void unlockFromVoice();
}
