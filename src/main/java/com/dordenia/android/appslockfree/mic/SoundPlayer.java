/*
 * load must run before play. It creates a SoundPool with one stream per sound and maps each raw
 * resource id to its pool sound id. release frees the pool and clears the map, so isLoaded turns
 * false.
 */
package com.dordenia.android.appslockfree.mic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the app's short raw sounds through a SoundPool.
 */
public class SoundPlayer {

	private final Context context;
	private SoundPool soundPool;
	private final HashMap soundIds = new HashMap();

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public final boolean isLoaded() {
		return soundPool != null;
	}

	public final void load(Integer[] rawIds) {
		soundPool = new SoundPool(rawIds.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < rawIds.length; i++) {
			// The map keys are the raw resource ids, so play takes the same id that was passed to
			// load.
			soundIds.put(rawIds[i], Integer.valueOf(soundPool.load(context, rawIds[i].intValue(), 1)));
		}
	}

	// Plays the sound loaded for that raw id
	public final void play(int rawId) {
		Integer soundId = (Integer) soundIds.get(Integer.valueOf(rawId));
		// play does nothing before load, after release, or for an id that was never loaded.
		if (soundPool != null && soundId != null) {
			soundPool.play(soundId.intValue(), 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public final void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		soundIds.clear();
	}
}
