/*
 * Binds three native routines from the KeiFile library, which is loaded when the class
 * initializes; a failed load is only logged, so later native calls throw instead.
 */
package com.dordenia.android.superlock.audio;

public final class AmrToKei {
	private String libraryName="KeiFile";
	static {
		try {
			System.loadLibrary("KeiFile");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Cannot load KeiFile library:\n"
					+ e.toString());
		}
	}
	public final native String amr2wav(String filename,String amrfile);
	public final native int DownNoise(short[] indata,int nLen,short[] outdata);
	public final native double CalGmmProb(double[][] in, int nFrameNum,
			double[] pdblWeight, double[][] pdblMean, double[][] pdblCov);
}
