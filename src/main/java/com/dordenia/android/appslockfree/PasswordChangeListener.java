/*
 * The password preference calls this listener. The trimmed entry is hashed with HashHelper and
 * written to the config under PWD.
 */
package com.dordenia.android.appslockfree;

import android.preference.Preference;

/**
 * Saves the typed number as the password's hash; an empty entry clears the password.
 */
final class PasswordChangeListener implements Preference.OnPreferenceChangeListener {

	private SettingActivity activity;

	PasswordChangeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Trimming first means an entry of only spaces counts as empty and clears PWD.
		String number = ((String) newValue).trim();
		SettingActivity.saveSetting(activity, "PWD", number.equals("") ? "" : HashHelper.hash(number));
		// Returning true lets the preference keep the new value as well.
		return true;
	}
}
