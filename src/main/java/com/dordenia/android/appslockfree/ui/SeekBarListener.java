/*
 * Called by CustomSeekBar when a touch ends, not while dragging.
 */
package com.dordenia.android.appslockfree.ui;

public interface SeekBarListener {

	void onValueChanged();
}
