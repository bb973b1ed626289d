/*
 * Tests voice-print unlocking with a fake microphone. speak installs a ShadowAudioRecord source
 * that repeats a synthetic tone after silence. The settings' voice preference records that sound
 * into a model file, files/pBuf, and sets VoicePrintModelIsNull to false. The lock screen's record
 * button then compares new sound against that model. Recording runs on its own thread, so await
 * polls the main looper until the activity finishes or a toast appears.
 */
package com.dordenia.android.appslockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;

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
		// 8000 samples make one second at 8000 samples per second, with an amplitude of 8000 out
		// of the short range. At 300 Hz each cycle spans about 26.7 samples.
		short[] samples = new short[8000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hertz * i / 8000));
		}
		return samples;
	}

	// The host's microphone: the sound again and again, each time after a pause
	private static void speak(final short[] sound) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int position = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, position++) {
					// Each cycle is 4000 silent samples followed by the sound. For example,
					// positions 0 to 3999 read 0, 4000 reads sound[0], and 12000 starts the
					// silence again. position carries over between reads.
					int at = position % (sound.length + 4000) - 4000;
					data[offset + i] = at >= 0 ? sound[at] : 0;
				}
				try {
					// The 5 ms sleep paces every read. An interrupt ends the read with 0 samples.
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
		// Cleared so that await stops at a new toast rather than one left from an earlier step.
		ShadowToast.reset();
		view.findViewById(R.id.recorder_start_button).performClick();
		await(view);
	}

	private static void await(Activity view) throws InterruptedException {
		// Waits at most 400 rounds of 10 ms, about 4 seconds. It stops early once the screen is
		// finishing or any toast shows.
		for (int i = 0; i < 400 && !view.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void voicePrintFromSettingsUnlocksAndAnotherSoundDoesNot() throws Exception {
		short[] voice = tone(300);
		speak(voice);
		SettingActivity settings = Host.signIn();
		ShadowToast.reset();
		settings.findPreference("voice").performClick(settings.getPreferenceScreen());
		await(settings);
		assertEquals(settings.getString(R.string.settings_voice_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Host.ROOT, "files/pBuf").length() > 0);
		assertFalse(Host.readConfig().getBoolean("VoicePrintModelIsNull"));
		assertFalse(settings.voiceDialog.isShowing());

		TestView view = openLockScreen();
		// A 2000 Hz tone against the 300 Hz model must give the not-matched toast and end the
		// recording.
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
	public void cancelledVoicePrintStopsRecordingAndSavesNothing() throws Exception {
		SettingActivity settings = Host.signIn();
		settings.findPreference("voice").performClick(settings.getPreferenceScreen());
		// Cancelling must stop the recording thread within 2 seconds, create no pBuf file, and
		// leave VoicePrintModelIsNull true.
		settings.voiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settings.voiceThread.join(2000);
		assertFalse(settings.voiceThread.isAlive());
		assertFalse(new File(Host.ROOT, "files/pBuf").exists());
		assertTrue(Host.readConfig().getBoolean("VoicePrintModelIsNull"));
	}

	@Test
	public void withoutModelTheRecordButtonOnlySaysSo() {
		TestView view = openLockScreen();
		// With no model saved, the button only shows a toast, and no recording starts.
		view.findViewById(R.id.recorder_start_button).performClick();
		assertEquals(view.getString(R.string.VoiceModelNotInclude), ShadowToast.getTextOfLatestToast());
		assertFalse(TestView.isRecording);
	}
}
