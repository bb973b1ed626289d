/*
 * Behavior-free holder pairing a count with a two-dimensional FEATURE grid.
 */
package com.dordenia.android.superlock.audio;

public class SPKMODEL {

	public int nModelNum;

	public FEATURE[][] ppFeature;

	public SPKMODEL() {
		super();
	}
}
