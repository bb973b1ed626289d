/*
 * Handles message 306, whose obj is the utterance from MainMessageHandler. It loads the encoded
 * model from pBuf, decodes it, verifies the utterance and always answers with 309 carrying
 * result[0] in arg1.
 */
package com.dordenia.android.appslockfree;

import android.os.Handler;
import android.os.Message;

import com.dordenia.android.superlock.audio.SPKMODEL;
import com.dordenia.android.superlock.audio.VoiceProcess;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Checks an utterance against the stored voice model off the main thread and sends the result
 * to the main handler (309). The pBuf file holds the ints of Voice_TDSVEncode, big-endian.
 */
final class VoiceHandlerCallback implements Handler.Callback {
	private static final String pBufFilesPath = "/data/data/com.dordenia.android.appslockfree/files/"
			+ "pBuf";
	private static final String pBufLibPath = "/data/data/com.dordenia.android.appslockfree/lib/"
			+ "pBuf";
	private TestView view;

	VoiceHandlerCallback(TestView view) {
		this.view = view;
	}

	@Override
	public final boolean handleMessage(Message m) {
		short[] utterance = (short[]) m.obj;
		int[] result = new int[1];
		try {
			File file = new File(pBufFilesPath);
			// Falls back to the lib copy when the files copy is missing. If neither exists,
			// opening the stream throws and the reply carries 0.
			if (!file.exists())
				file = new File(pBufLibPath);
			// Four bytes per int, e.g. a 400-byte file gives 100 ints; a trailing partial int is
			// dropped.
			int[] model = new int[(int) (file.length() / 4)];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			for (int i = 0; i < model.length; i++) {
				model[i] = in.readInt();
			}
			in.close();

			VoiceProcess process = new VoiceProcess();
			SPKMODEL[] spkModel = process.Voice_TDSVDecode(model, model.length,
					new int[1]);
			// Verify writes its verdict into result[0], and MainMessageHandler treats 1 as a
			// match.
			process.Voice_TDSVVerify(view.voiceParas, utterance,
					utterance.length, spkModel, result);
			// The decoded model is destroyed after each check, so every message decodes it from
			// the file again.
			process.Voice_TDSVDestroy(spkModel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sent after the try block, so an IOException still gets a reply with arg1 0. The lock
		// screen then shows the not-matched toast instead of waiting.
		view.mainHandler.obtainMessage(309, result[0], 0).sendToTarget();
		return true;
	}
}
