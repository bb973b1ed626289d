/*
 * Receives a copy of the joined cell indexes, never an empty list.
 */
package com.dordenia.android.appslockfree.ui;

import java.util.List;

/**
 * Told by LockPatternView when the finger is lifted.
 */
public interface PatternListener {

	void onPatternComplete(List pattern);
}
