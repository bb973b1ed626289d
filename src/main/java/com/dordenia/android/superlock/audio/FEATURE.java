/*
 * Behavior-free holder of two ints and an int array.
 */
package com.dordenia.android.superlock.audio;

public class FEATURE {
	public int nFeatureNum;
	public int nOrder;

	public int[] pnFeature;

	public FEATURE() {
		super();
	}
}
