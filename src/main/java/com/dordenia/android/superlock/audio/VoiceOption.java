/*
 * Two constants, each carrying a fixed int code read through getValue: 0 and 1.
 */
package com.dordenia.android.superlock.audio;

public enum VoiceOption {

	VOICE_MATCH_THRESHOLD(0),
	
	DO_NOISE_REDUCTION(1);

	private final int value;

	VoiceOption(int value) {
		this.value = value;
	}

	public final int getValue() {
		return (value);
	}

}
