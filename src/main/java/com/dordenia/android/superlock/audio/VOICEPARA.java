/*
 * Behavior-free holder of eight public int settings plus a VAD_PARA array.
 */
package com.dordenia.android.superlock.audio;

public class VOICEPARA {

	public int Fs;

	public int ConsistenceTh;

	public int IfDoCheck;

	public int M;

	public int nOrder;

	public int Th;

	public int UpdateSign;

	public int UpdateTh;

	public VAD_PARA[] pVadPara;

	public VOICEPARA() {
		super();
	}
}
