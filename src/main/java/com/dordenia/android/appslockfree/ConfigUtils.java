/*
 * Holds the config's key list and writes each key's default into a JSON object; SettingActivity
 * and ConfigStore.merge rely on both the list and its order.
 */
package com.dordenia.android.appslockfree;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config's keys and their defaults.
 */
public class ConfigUtils {

	/**
	 * Order matters: indices 0 to 3 are the string and voice-model keys, and callers loop from
	 * index 4 to reach only the check_ booleans.
	 */
	public static final List defaultKeys = Arrays.asList("PWD", "LOCKPATTERN",
			"SoftwareProtection", "VoicePrintModelIsNull", "check_ServiceStart",
			"check_NotificationIcon", "check_SensorOpenScreen", "check_Music",
			"check_noiseReduction");

	public ConfigUtils() {
	}

	// Puts every key's default into the object
	public static void fillDefaults(JSONObject json) {
		try {
			json.put("PWD", "");
			json.put("LOCKPATTERN", "");
			json.put("SoftwareProtection", "");
			json.put("VoicePrintModelIsNull", true);
			// Starting at 4 gives every check_ key false; with nine keys that covers indices 4 to
			// 8.
			for (int i = 4; i < defaultKeys.size(); i++) {
				json.put((String) defaultKeys.get(i), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
