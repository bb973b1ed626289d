/*
 * VoiceRecordThread calls both methods from its own thread, not from the UI thread.
 */
package com.dordenia.android.appslockfree.mic;

/**
 * Told by VoiceRecordThread of each buffer's level and of an utterance that ended.
 */
public interface VoiceProgressListener {

	void onVoiceLevel(float level);

	void onVoiceDone();
}
