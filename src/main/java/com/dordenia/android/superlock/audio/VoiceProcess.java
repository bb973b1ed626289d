/*
 * Declares the native TDSV routines of the KeiFile library and provides fixed-input drivers that
 * exercise each one. The Init helpers fill the plain holder classes with numbers scaled by array
 * index. Each driver builds its inputs through those helpers, calls one native routine, and writes
 * the returned arrays and selected int[] out-slots to standard output. Arrays are passed by
 * reference, so the objects printed after a call are the same ones the native routine received.
 */
package com.dordenia.android.superlock.audio;

import com.dordenia.android.appslockfree.storage.TxtFileToDB;

import java.lang.reflect.Array;

public class VoiceProcess {
	private TxtFileToDB mTxtFileToDB;
	static {
		// Loads the same library as AmrToKei, and a repeated loadLibrary for an already loaded
		// library does not load it again. A failure is only logged, which leaves every native
		// method to throw UnsatisfiedLinkError when it is called.
		try {
			System.loadLibrary("KeiFile");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Cannot load JNIDemo library:\n" + e.toString());
		}
	}

	/**
	 * Gives each model nModelNum = (index+1)*2 and a 1x2 feature grid with fixed cells (1,2,[4])
	 * and (5,6,[7]); for example, a two-element array gets nModelNum 2 and 4. Every slot of S must
	 * already hold an SPKMODEL, or the first field write throws NullPointerException.
	 */
	private void InitSPKMODEL_Array(SPKMODEL[] S) {
		int size = S.length;
		for (int i = 0; i < size; i++) {
			S[i].nModelNum = (i + 1) * 2;
			// Replaces any earlier grid, so calling the helper again discards the previous
			// features.
			S[i].ppFeature = new FEATURE[1][2];
			S[i].ppFeature[0][0] = new FEATURE();
			S[i].ppFeature[0][0].nFeatureNum = 1;
			S[i].ppFeature[0][0].nOrder = 2;
			S[i].ppFeature[0][0].pnFeature = new int[1];
			S[i].ppFeature[0][0].pnFeature[0] = 4;
			S[i].ppFeature[0][1] = new FEATURE();
			S[i].ppFeature[0][1].nFeatureNum = 5;
			S[i].ppFeature[0][1].nOrder = 6;
			S[i].ppFeature[0][1].pnFeature = new int[1];
			S[i].ppFeature[0][1].pnFeature[0] = 7;
		}
	}

	/**
	 * Sets n1..n13 of each element to (index+1) times the field's number, so index 1 gets n1=2,
	 * n7=14 and n13=26. n14 and pf1 are left as they were, and every element must be non-null.
	 */
	public void InitVAD_PARA_Array(VAD_PARA[] Vad) {
		int size = Vad.length;
		for (int i = 0; i < size; i++) {
			Vad[i].n1 = (i + 1) * 1;
			Vad[i].n2 = (i + 1) * 2;
			Vad[i].n3 = (i + 1) * 3;
			Vad[i].n4 = (i + 1) * 4;
			Vad[i].n5 = (i + 1) * 5;
			Vad[i].n6 = (i + 1) * 6;
			Vad[i].n7 = (i + 1) * 7;
			Vad[i].n8 = (i + 1) * 8;
			Vad[i].n9 = (i + 1) * 9;
			Vad[i].n10 = (i + 1) * 10;
			Vad[i].n11 = (i + 1) * 11;
			Vad[i].n12 = (i + 1) * 12;
			Vad[i].n13 = (i + 1) * 13;
			// Allocates a fresh zeroed buffer of 80000 samples and seeds only its first two
			// entries, so a later dump of the first 25 shows zeros from index 2 on.
			Vad[i].ps1 = new short[80000];
			Vad[i].ps1[0] = 14;
			Vad[i].ps1[1] = 15;
		}
	}

	/**
	 * Scales the eight ints in the same way as the VAD helper (index 1 gives Fs=2 up to
	 * UpdateTh=16). It then gives each element exactly one VAD_PARA, which sits at index 0 and so
	 * gets n1=1..n13=13 whatever the outer index is.
	 */
	public void InitVOICEPARA_Array(VOICEPARA[] V) {
		int size = V.length;
		for (int i = 0; i < size; i++) {
			V[i].Fs = (i + 1) * 1;
			V[i].ConsistenceTh = (i + 1) * 2;
			V[i].IfDoCheck = (i + 1) * 3;
			V[i].M = (i + 1) * 4;
			V[i].nOrder = (i + 1) * 5;
			V[i].Th = (i + 1) * 6;
			V[i].UpdateSign = (i + 1) * 7;
			V[i].UpdateTh = (i + 1) * 8;
			V[i].pVadPara = new VAD_PARA[1]; // 1个参数
			// The slot must be filled before the helper runs, because InitVAD_PARA_Array writes
			// fields without allocating elements.
			V[i].pVadPara[0] = new VAD_PARA();
			InitVAD_PARA_Array(V[i].pVadPara);
		}
	}

	/**
	 * The drivers below pass one-element int[] arrays to these methods and read element 0
	 * afterwards, using them as out-values.
	 */
	public native VOICEPARA[] Voice_TDSVInit(int i, int[] j);

	public native int Voice_TDSVSetPara(VOICEPARA[] v, int i, Object o, String j);

	public native int Voice_TDSVGetNoise(VOICEPARA[] v, short[] i, int j);

	public native short[] Voice_TDSVDetect(VOICEPARA[] v, short[] s, int nLeng,
			int[] start, int[] end, int[] length);

	public native short[] Voice_TDSVDenoise(VOICEPARA[] v, short[] s, int nLen,
			int[] length, int[] n);

	public native SPKMODEL[] Voice_TDSVEnroll(VOICEPARA[] v, short[][] s,
			int[] length, int num, int[] n);

	public native int[] Voice_TDSVEncode(SPKMODEL[] s, int[] n);

	public native int Voice_TDSVUninit(VOICEPARA[] v);

	public native int Voice_TDSVVerify(VOICEPARA[] v, short[] s, int sLen,
			SPKMODEL[] m, int[] n);

	public native SPKMODEL[] Voice_TDSVDecode(int[] s, int sLen, int[] n);

	public native int Voice_TDSVDestroy(SPKMODEL[] s);

	public native int Voice_TDSVResetDetect(VOICEPARA[] my_voicepara);

	/**
	 * Walks every model, every grid row and cell, and every pnFeature entry. The label shows the
	 * cell index k, so all entries of one cell share a label. A null model, row, cell or pnFeature
	 * throws NullPointerException.
	 */
	public void prinfSPKMODEL_Array(SPKMODEL[] S) {
		System.out.println("SPKMODEL输出如下:");
		System.out.println("数组个数:" + S.length);
		for (int i = 0; i < S.length; i++) {
			System.out.println("nModelNum:" + S[i].nModelNum);
			for (int j = 0, size1 = S[i].ppFeature.length; j < size1; j++) {
				for (int k = 0, size2 = S[i].ppFeature[j].length; k < size2; k++) {
					System.out.println("ppFeature:nFeatureNum:"
							+ S[i].ppFeature[j][k].nFeatureNum);
					System.out.println("ppFeature:nOrder:"
							+ S[i].ppFeature[j][k].nOrder);
					int size3=S[i].ppFeature[j][k].pnFeature.length;
					for(int m=0;m<size3;m++){
						System.out.println("ppFeature:pnFeature:"+k+":"
								+ S[i].ppFeature[j][k].pnFeature[m]);
					}
				}
			}
		}
	}

	/**
	 * Prints every setting and every VAD_PARA, then exactly the first 25 ps1 samples. Each ps1
	 * must therefore hold at least 25 entries, or ArrayIndexOutOfBoundsException is thrown;
	 * buffers from InitVAD_PARA_Array hold 80000.
	 */
	public void prinfVOICEPARA_Array(VOICEPARA[] V) {
		System.out.println("以下输出:");
		System.out.println("数组个数:" + V.length);
		for (int i = 0; i < V.length; i++) {
			System.out.println("Fs:" + V[i].Fs);
			System.out.println("ConsistenceTh:" + V[i].ConsistenceTh);
			System.out.println("IfDoCheck:" + V[i].IfDoCheck);
			System.out.println("M:" + V[i].M);
			System.out.println("nOrder:" + V[i].nOrder);
			System.out.println("Th:" + V[i].Th);
			System.out.println("UpdateSign:" + V[i].UpdateSign);
			System.out.println("UpdateTh:" + V[i].UpdateTh);
			for (int j = 0, size = V[i].pVadPara.length; j < size; j++) {
				System.out.println("VadPara:n1:" + V[i].pVadPara[j].n1);
				System.out.println("VadPara:n2:" + V[i].pVadPara[j].n2);
				System.out.println("VadPara:n3:" + V[i].pVadPara[j].n3);
				System.out.println("VadPara:n4:" + V[i].pVadPara[j].n4);
				System.out.println("VadPara:n5:" + V[i].pVadPara[j].n5);
				System.out.println("VadPara:n6:" + V[i].pVadPara[j].n6);
				System.out.println("VadPara:n7:" + V[i].pVadPara[j].n7);
				System.out.println("VadPara:n8:" + V[i].pVadPara[j].n8);
				System.out.println("VadPara:n9:" + V[i].pVadPara[j].n9);
				System.out.println("VadPara:n10:" + V[i].pVadPara[j].n10);
				System.out.println("VadPara:n11:" + V[i].pVadPara[j].n11);
				System.out.println("VadPara:n12:" + V[i].pVadPara[j].n12);
				System.out.println("VadPara:n13:" + V[i].pVadPara[j].n13);
				int size2=25;
				for(int k=0;k<size2;k++){
					System.out.println("VadPara:ps1:"+k+":"+V[i].pVadPara[j].ps1[k]);
				}
			}
		}
	}

	/**
	 * Encodes two initialized models (nModelNum 2 and 4), prints each returned int and then the
	 * count. The one-element array passed last is never read afterwards.
	 */
	public void printVoice_TDSVEncode() {
		SPKMODEL[] mySpkModel = new SPKMODEL[2];
		mySpkModel[0] = new SPKMODEL();
		mySpkModel[1] = new SPKMODEL();
		InitSPKMODEL_Array(mySpkModel);
		int[] enc = Voice_TDSVEncode(mySpkModel, new int[1]);
		for (int i = 0; i < enc.length; i++) {
			System.out.println(enc[i]);
		}
		System.out.println(enc.length);
	}

	public void printVoice_TDSVUninit() {
		VOICEPARA[] myPara = new VOICEPARA[1];
		myPara[0] = new VOICEPARA();
		InitVOICEPARA_Array(myPara);
		int my_result = Voice_TDSVUninit(myPara);
		System.out.println(my_result);
	}

	/**
	 * Verifies the ten samples 1..9,0 against one model using two parameter sets. The int returned
	 * by the call is discarded, and only result[0] is printed.
	 */
	public void printVoice_TDSVVerify() {
		VOICEPARA[] myPara = new VOICEPARA[2];
		myPara[0] = new VOICEPARA();
		myPara[1] = new VOICEPARA();
		InitVOICEPARA_Array(myPara);
		short[] mySamples = new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		SPKMODEL[] mySPKMODEL = new SPKMODEL[] { new SPKMODEL() };
		InitSPKMODEL_Array(mySPKMODEL);
		int[] result = new int[1];
		Voice_TDSVVerify(myPara, mySamples, 10, mySPKMODEL, result);
		System.out.println(result[0]);
	}

	/**
	 * Passes one freshly initialized model to Voice_TDSVDestroy and prints the returned code.
	 */
	public void printVoice_TDSVDestroy() {
		SPKMODEL[] mySpkModel = new SPKMODEL[1];
		mySpkModel[0] = new SPKMODEL();
		InitSPKMODEL_Array(mySpkModel);
		int nResult = Voice_TDSVDestroy(mySpkModel);
		System.out.println(nResult);
	}

	/**
	 * Passes five ints with 5 as their length and prints whatever models come back; a null return
	 * would throw inside the printer.
	 */
	public void printVoice_TDSVDecode() {
		SPKMODEL[] out = Voice_TDSVDecode(new int[] { 2, 4, 6, 8, 10 },
				5, new int[1]);
		prinfSPKMODEL_Array(out);
	}

	/**
	 * Runs Voice_TDSVDenoise on the ten fixed samples with two parameter sets, prints each
	 * returned sample and then lens[0]. The status slot is never printed.
	 */
	public void printfVoice_TDSVDenoise() {
		VOICEPARA[] myPara = new VOICEPARA[2];
		myPara[0] = new VOICEPARA();
		myPara[1] = new VOICEPARA();
		InitVOICEPARA_Array(myPara);
		short[] mySamples = new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		int[] status = new int[1];
		int[] lens = new int[1];
		short[] resultSamples = Voice_TDSVDenoise(myPara, mySamples, 10,
				lens, status);
		for(int i=0;i<resultSamples.length;i++){
			System.out.println(resultSamples[i]);
		}
		System.out.println(lens[0]);
	}
	/**
	 * Runs Voice_TDSVDetect on the ten samples with one parameter set, then prints the returned
	 * samples plus start[0] and end[0]. The length slot n is never printed.
	 */
	public void printfVoice_TDSVDetect(){
		VOICEPARA[] myPara=new VOICEPARA[]{new VOICEPARA()};
		InitVOICEPARA_Array(myPara);
		short[] mySamples = new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		int[] n=new int[1];
		int[] start=new int[1];
		int[] end=new int[1];
		short[] result=Voice_TDSVDetect(myPara,mySamples,10,start,end,n);
		for(int i=0;i<result.length;i++){
			System.out.println("short:"+result[i]);
		}
		System.out.println(start[0]);
		System.out.println(end[0]);
	}
	public void printfVoice_TDSVEnroll() {
		VOICEPARA[] myPara=new VOICEPARA[]{new VOICEPARA()};
		InitVOICEPARA_Array(myPara);
		int[] n=new int[1];
		// Sample j of row i is (i+1)*j, so row 0 is 0..9 and row 1 is 0,2,..,18. len gives each
		// row's length, and the count passed is 2.
		short[][] samples=new short[2][10];
		for(int i=0;i<2;i++){
			for(int j=0;j<10;j++){
				samples[i][j]=(short)((i+1)*j);
			}
		}
		int[] len=new int[]{10,10};
		
		SPKMODEL[] result=Voice_TDSVEnroll(myPara,samples,len,2,n);
		prinfSPKMODEL_Array(result);
		
	}

	/**
	 * Prints the parameter set after the call, so any field values it holds at return appear
	 * beside the result code.
	 */
	public void printfVoice_TDSVGetNoise() {
		VOICEPARA[] myPara = new VOICEPARA[] { new VOICEPARA() };
		short[] mySamples = new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		InitVOICEPARA_Array(myPara);
		int result=Voice_TDSVGetNoise(myPara, mySamples,10);
		prinfVOICEPARA_Array(myPara);
		System.out.println("nResult:"+result);
	}

	/**
	 * Passes 8000 and prints the parameter sets the native routine returns, followed by the status
	 * slot. Printing requires every returned ps1 to hold at least 25 entries.
	 */
	public void printfVoice_TDSVInit() {
		int[] status = new int[1];
		VOICEPARA[] result = Voice_TDSVInit(8000, status);
		prinfVOICEPARA_Array(result);
		System.out.println("nResult:"+status[0]);
	}

	/**
	 * Passes one initialized parameter set to Voice_TDSVResetDetect and prints its return code.
	 */
	public void printfVoice_TDSVResetDetect() {
		VOICEPARA[] myPara=new VOICEPARA[]{new VOICEPARA()};
		InitVOICEPARA_Array(myPara);
		int result=Voice_TDSVResetDetect(myPara);
		System.out.println(result);
	}

	/**
	 * Passes 0, which equals VOICE_MATCH_THRESHOLD's value, along with a one-element float array
	 * as the Object argument and the type name "float". The second printed line shows
	 * DO_NOISE_REDUCTION's code, 1, which the call does not use.
	 */
	public void printfVoice_TDSVSetPara() {
		float[] pvalue=new float[]{3.23f};
		VOICEPARA[] myPara=new VOICEPARA[]{new VOICEPARA()};
		InitVOICEPARA_Array(myPara);
		int result=Voice_TDSVSetPara(myPara, 0, pvalue, "float");
		System.out.println("输出结果:"+result);
		System.out.println("输出结果2:"+VoiceOption.DO_NOISE_REDUCTION.getValue());
	}

}
