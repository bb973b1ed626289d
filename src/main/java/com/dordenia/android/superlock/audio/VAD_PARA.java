/*
 * Behavior-free holder of fourteen public int fields, a float array and a short array, all filled
 * by callers.
 */
package com.dordenia.android.superlock.audio;

public class VAD_PARA {

	public int n1;

	public int n2;

	public int n3;

	public int n4;

	public int n5;

	public int n6;

	public int n7;

	public int n8;

	public int n9;

	public int n10;

	public int n11;

	public int n12;

	public int n13;

	public int n14;

	public float[] pf1;

	public short[] ps1;

	public VAD_PARA() {
		super();
	}
}
