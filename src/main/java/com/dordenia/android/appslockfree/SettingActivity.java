/*
 * Builds the settings screen from the stored config. onCreate loads the config, or defaults when
 * none exists, and copies its values into the SPPWD preferences. It then attaches the locked-apps
 * grid and the listeners that write changes back. The static helpers are called by those listener
 * classes, and saveSetting keeps the settings object and the ConfigStore in step. The voice path
 * records three takes on a VoiceRecordThread, enrolls them and writes the encoded model to the
 * pBuf file that VoiceHandlerCallback reads. onCreate ends by starting StartService.
 */
package com.dordenia.android.appslockfree;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dordenia.android.appslockfree.mic.VoiceRecordThread;
import com.dordenia.android.appslockfree.storage.ConfigStore;
import com.dordenia.android.appslockfree.ui.DrogGridView;
import com.dordenia.android.appslockfree.ui.LockPatternView;
import com.dordenia.android.superlock.audio.SPKMODEL;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceOption;
import com.dordenia.android.superlock.audio.VoiceProcess;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings screen. Its preferences live in SPPWD; each change also goes into the config.
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {

	/**
	 * The config is written to both paths; ConfigStore reads this one first and falls back to the
	 * lib copy.
	 */
	private static final String filesPath = "/data/data/com.dordenia.android.appslockfree/files/" + "spw";
	private static final String libPath = "/data/data/com.dordenia.android.appslockfree/lib/" + "spw";
	/**
	 * The same path VoiceHandlerCallback tries first.
	 */
	private static final String pBufPath = "/data/data/com.dordenia.android.appslockfree/files/" + "pBuf";

	/**
	 * The whole config; saveSetting changes one key and then saves the entire object.
	 */
	JSONObject settings;
	ConfigStore settingsStore;
	SharedPreferences prefs;
	DrogGridView lockedGrid;
	AlertDialog patternDialog;
	AlertDialog voiceDialog;
	/**
	 * Kept so that saveVoicePrint and stopVoice can reach the thread that showVoiceDialog started.
	 */
	VoiceRecordThread voiceThread;
	/**
	 * Engine parameters from Voice_TDSVInit, used again at enroll time.
	 */
	VOICEPARA[] voiceParas;
	private SettingsChangeListener changeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsStore = new ConfigStore();
		settingsStore.init(filesPath, libPath);
		// setEnabled(true) reads the file at once, so the isEmpty check below reflects what is on
		// disk.
		settingsStore.setEnabled(true);

		// With no file at either path, a fresh object gets the defaults; nothing is written until
		// the first setting changes.
		if(settingsStore.isEmpty()) {
			settings = new JSONObject();
			ConfigUtils.fillDefaults(settings);
		} else {
			settings = settingsStore.load();
		}

		getPreferenceManager().setSharedPreferencesName("SPPWD");
		prefs = getPreferenceManager().getSharedPreferences();
		// The stored values go in first, so the check boxes show them
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SoftwareProtection", settings.optString("SoftwareProtection"));
		// Starting at index 4 copies only the check_ booleans, so PWD, LOCKPATTERN and
		// VoicePrintModelIsNull stay out of SPPWD.
		for (int i = 4; i < ConfigUtils.defaultKeys.size(); i++) {
			String key = (String) ConfigUtils.defaultKeys.get(i);
			editor.putBoolean(key, settings.optBoolean(key));
		}
		// The commit runs before the change listener is registered further down, so these copies
		// are not written back into the config.
		editor.commit();
		addPreferencesFromResource(R.xml.settings);

		lockedGrid = new DrogGridView(this, null);
		lockedGrid.setNumColumns(4);
		lockedGrid.expand();
		// Four columns; adding the grid as a header of the preference list places it above the
		// preferences.
		getListView().addHeaderView(lockedGrid);
		showLockedApps(this);

		findPreference("password").setOnPreferenceChangeListener(new PasswordChangeListener(this));
		findPreference("pattern").setOnPreferenceClickListener(new PatternClickListener(this));
		findPreference("voice").setOnPreferenceClickListener(new VoiceClickListener(this));
		changeListener = new SettingsChangeListener(this);
		prefs.registerOnSharedPreferenceChangeListener(changeListener);

		startService(new Intent(this, StartService.class));
	}

	@Override
	protected void onDestroy() {
		// SharedPreferences outlives the activity, so unregistering stops later changes from
		// reaching this finished activity's config.
		prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
		super.onDestroy();
	}

	// Fills the grid with one item per locked package
	static void showLockedApps(SettingActivity activity) {
		List items = new ArrayList();
		String saved = activity.prefs.getString("SoftwareProtection", "");
		// SoftwareProtection is a comma-separated package list, e.g. "a.b,c.d" gives two items; an
		// empty string gives an empty grid.
		if (!"".equals(saved)) {
			for (String packageName : saved.split(",")) {
				AppLockItem item = new AppLockItem();
				item.packageName = packageName;
				item.locked = true;
				items.add(item);
			}
		}
		// A new adapter on each call replaces the whole grid.
		activity.lockedGrid.setAdapter(new SettingListAdapter(activity, items));
	}

	// Puts one value into the config and saves it
	static void saveSetting(SettingActivity activity, String key, Object value) {
		try {
			activity.settings.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when put fails, so both files are rewritten with the whole object on every
		// call.
		activity.settingsStore.save(activity.settings);
	}

	/**
	 * Inflates the layout fresh on each call and wires one PatternDialogListener to both the
	 * pattern view and the button. patternDialog is kept so that savePattern can dismiss it.
	 */
	static void showPatternDialog(SettingActivity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.lock_pattern_layout, null);
		PatternDialogListener listener = new PatternDialogListener(activity);
		((LockPatternView) view.findViewById(R.id.pattern1)).setOnPatternListener(listener);
		view.findViewById(R.id.singleButton).setOnClickListener(listener);
		activity.patternDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.settings_pattern).setView(view).create();
		activity.patternDialog.show();
	}

	// Saves the pattern ("" clears it) and closes the dialog
	static void savePattern(SettingActivity activity, String pattern) {
		saveSetting(activity, "LOCKPATTERN", pattern);
		// Relies on showPatternDialog having set patternDialog.
		activity.patternDialog.dismiss();
	}

	// Shows the voice print dialog and records three takes
	static void showVoiceDialog(SettingActivity activity) {
		// One listener serves as the cancel handler and as both of the thread's listeners.
		VoicePrintListener listener = new VoicePrintListener(activity);
		activity.voiceDialog = new AlertDialog.Builder(activity).setTitle(R.string.settings_voice)
				.setMessage(R.string.settings_voice_message)
				.setNegativeButton(android.R.string.cancel, listener).setCancelable(false).create();
		activity.voiceDialog.show();
		VoiceProcess process = new VoiceProcess();
		int[] result = new int[1];
		// 8000 matches VoiceRecordThread's sample rate; result[0] receives the init status.
		activity.voiceParas = process.Voice_TDSVInit(8000, result);
		// Noise reduction follows the check_noiseReduction value at the moment the dialog opens.
		if (activity.settings.optBoolean("check_noiseReduction")) {
			int[] value = { 1 };
			process.Voice_TDSVSetPara(activity.voiceParas,
					VoiceOption.DO_NOISE_REDUCTION.getValue(), value, "int");
		}
		// Asks for three utterances; the thread calls onVoiceDone once it has all of them.
		activity.voiceThread = new VoiceRecordThread(listener, listener, activity.voiceParas, 3);
		// The thread starts only when init reported status 6. Otherwise the dialog stays open with
		// nothing recording until cancel is pressed.
		if (result[0] == 6) {
			activity.voiceThread.start();
		}
	}

	// Enrolls the three takes and writes the model to pBuf, each int big-endian
	static void saveVoicePrint(SettingActivity activity) {
		// Reached through onVoiceDone after the thread has paused itself at three takes, so every
		// slot is filled.
		short[][] takes = activity.voiceThread.getUtterances();
		int[] lengths = new int[takes.length];
		for (int i = 0; i < takes.length; i++) {
			lengths[i] = takes[i].length;
		}
		VoiceProcess process = new VoiceProcess();
		SPKMODEL[] model = process.Voice_TDSVEnroll(activity.voiceParas, takes, lengths,
				takes.length, new int[1]);
		// Only the encoded ints outlive this call, because the enrolled model is destroyed right
		// after encoding.
		int[] values = process.Voice_TDSVEncode(model, new int[1]);
		process.Voice_TDSVDestroy(model);
		try {
			// Four bytes go out per int, so a 100-int model makes a 400-byte file;
			// VoiceHandlerCallback divides the length by 4 to get the count back.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(pBufPath));
			for (int value : values) {
				out.writeInt(value);
			}
			out.close();
			// VoicePrintModelIsNull becomes false only after the file is closed; an IOException
			// leaves it unchanged.
			saveSetting(activity, "VoicePrintModelIsNull", false);
			Toast.makeText(activity, R.string.settings_voice_saved, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not the write succeeded, closing the dialog and ending the thread.
		stopVoice(activity);
	}

	/**
	 * finish clears running and wakes the thread, so its read returns -1 and run ends; release
	 * then frees the AudioRecord.
	 */
	static void stopVoice(SettingActivity activity) {
		activity.voiceDialog.dismiss();
		activity.voiceThread.finish();
		activity.voiceThread.release();
	}
}
