package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordenia.android.superlock.audio.SPKMODEL;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceProcess;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceUnlockTest {

	@Before
	public void setUp() {
		Host.clear();
	}

	@After
	public void tearDown() {
		Host.clear();
		ShadowAudioRecord.clearSource();
	}

	// One second of a tone at the given pitch
	private static short[] tone(int hertz) {
		short[] samples = new short[8000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hertz * i / 8000));
		}
		return samples;
	}

	// The host's microphone: a little silence, the sound, then silence
	private static void speak(final short[] sound) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int position = -2400;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, position++) {
					data[offset + i] = position >= 0 && position < sound.length ? sound[position] : 0;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
	}

	private static TestView openLockScreen() {
		Host.startService();
		TestView view = Robolectric.buildActivity(TestView.class).setup().get();
		view.findViewById(R.id.kb_linearlayout2).performClick();
		return view;
	}

	// Presses the record button and waits until the lock screen closes or a toast shows
	private static void record(TestView view) throws InterruptedException {
		ShadowToast.reset();
		view.findViewById(R.id.recorder_start_button).performClick();
		for (int i = 0; i < 400 && !view.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void enrolledVoiceUnlocksAndAnotherSoundDoesNot() throws Exception {
		VoiceProcess process = new VoiceProcess();
		VOICEPARA[] para = process.Voice_TDSVInit(8000, new int[1]);
		short[] voice = tone(300);
		SPKMODEL[] model = process.Voice_TDSVEnroll(para, new short[][] { voice },
				new int[] { voice.length }, 1, new int[1]);
		File pBuf = new File(Host.ROOT, "files/pBuf");
		pBuf.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(pBuf));
		for (int value : process.Voice_TDSVEncode(model, new int[1])) {
			out.writeInt(value);
		}
		out.close();

		TestView view = openLockScreen();
		speak(tone(2000));
		record(view);
		assertEquals(view.getString(R.string.voice_not_matched), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());
		assertFalse(TestView.isRecording);

		speak(voice);
		record(view);
		assertTrue(view.isFinishing());
	}

	@Test
	public void withoutModelTheRecordButtonOnlySaysSo() {
		TestView view = openLockScreen();
		view.findViewById(R.id.recorder_start_button).performClick();
		assertEquals(view.getString(R.string.VoiceModelNotInclude), ShadowToast.getTextOfLatestToast());
		assertFalse(TestView.isRecording);
	}
}
