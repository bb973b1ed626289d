/*
 * run loops over read. read blocks in wait while recording is false and returns -1 once finish is
 * called. Each buffer's peak goes to onVoiceLevel, and the buffer itself goes to Voice_TDSVDetect.
 * The recording and running flags are shared with the UI thread and guarded by this object's lock.
 */
package com.dordenia.android.appslockfree.mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dordenia.android.appslockfree.sensor.VoiceEventListener;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceProcess;

/**
 * Records 8000 Hz mono 16-bit PCM and feeds each buffer to the voice engine's detector. Once the
 * asked number of utterances is kept it tells the listener and waits for resumeRecording.
 */
public class VoiceRecordThread extends Thread {
	private static final int RATE = 8000;
	/**
	 * 800 samples is 100 ms at 8000 Hz.
	 */
	private static final int BUFFER = 800;

	private VoiceProgressListener progressListener;
	private VoiceEventListener eventListener;
	private VOICEPARA[] voiceParas;
	private VoiceProcess process = new VoiceProcess();
	private AudioRecord recorder;
	private short[][] utterances;
	private int collected = 0;
	/**
	 * Starts true, so the first read starts the recorder and fires onVoiceStart at once.
	 */
	private boolean recording = true;
	private boolean running = true;

	public VoiceRecordThread(VoiceProgressListener progressListener,
			VoiceEventListener eventListener, VOICEPARA[] voiceParas, int count) {
		this.progressListener = progressListener;
		this.eventListener = eventListener;
		this.voiceParas = voiceParas;
		this.utterances = new short[count][];
		int size = AudioRecord.getMinBufferSize(RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(size, BUFFER * 4));
	}

	@Override
	public void run() {
		short[] buffer = new short[BUFFER];
		int[] start = new int[1];
		int[] end = new int[1];
		int[] length = new int[1];
		int read;
		// A negative read ends the loop; it comes from finish, an interrupt or an AudioRecord
		// error code.
		while ((read = read(buffer)) >= 0) {
			int peak = 0;
			for (int i = 0; i < read; i++) {
				peak = Math.max(peak, Math.abs(buffer[i]));
			}
			// Peak over full scale, e.g. a peak of 16384 gives 0.5.
			progressListener.onVoiceLevel(peak / 32768.0F);
			short[] speech = process.Voice_TDSVDetect(voiceParas, buffer, read,
					start, end, length);
			// Only a call that sets a positive length[0] counts as an utterance, and speech is
			// kept as the engine returned it.
			if (length[0] > 0) {
				utterances[collected++] = speech;
				if (collected == utterances.length) {
					// Pausing before onVoiceDone means the next read stops the recorder and waits.
					// The takes then stay unchanged while the listener reads them.
					stopRecording();
					progressListener.onVoiceDone();
				}
			}
		}
	}

	// Waits while paused (the recorder stopped) and reads one buffer; -1 once finished
	private synchronized int read(short[] buffer) {
		// The loop guards against spurious wakeups; the recorder is stopped once, on entering the
		// pause.
		while (running && !recording) {
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt ends the thread the same way finish does.
				return -1;
			}
		}
		if (!running) {
			return -1;
		}
		// Reaching here with the recorder stopped means a first start or a resume. The detector
		// and the count restart, so takes from before a pause are overwritten from index 0.
		if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			process.Voice_TDSVResetDetect(voiceParas);
			collected = 0;
			recorder.startRecording();
			eventListener.onVoiceStart();
		}
		// The lock is held during this blocking read, so stopRecording, resumeRecording and finish
		// wait until the current buffer of about 100 ms is read.
		return recorder.read(buffer, 0, buffer.length);
	}

	public short[][] getUtterances() {
		return utterances;
	}

	public synchronized void resumeRecording() {
		recording = true;
		notify();
	}

	public synchronized void stopRecording() {
		recording = false;
	}

	public synchronized void release() {
		recorder.release();
	}

	public synchronized void finish() {
		running = false;
		notify();
	}
}
