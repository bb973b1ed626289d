/*
 * SettingActivity registers this listener on SPPWD, and each change to a copied key goes through
 * saveSetting into the config.
 */
package com.dordenia.android.appslockfree;

import android.content.SharedPreferences;

/**
 * Copies SoftwareProtection and the check boxes from SPPWD into the config.
 */
final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SettingActivity activity;

	SettingsChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("SoftwareProtection")) {
			SettingActivity.saveSetting(activity, key, prefs.getString(key, ""));
			// The grid is rebuilt from prefs, so it shows the new list at once.
			SettingActivity.showLockedApps(activity);
		} else if (key.startsWith("check_")) {
			SettingActivity.saveSetting(activity, key, prefs.getBoolean(key, false));
			// check_Music also takes effect at once in the running app through
			// VplApp.setMusicEnabled.
			if (key.equals("check_Music")) {
				((VplApp) activity.getApplication()).setMusicEnabled(prefs.getBoolean(key, false));
			}
		}
	}
}
