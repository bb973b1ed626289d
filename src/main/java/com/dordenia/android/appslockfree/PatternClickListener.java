/*
 * Clicking the pattern preference opens the pattern dialog through
 * SettingActivity.showPatternDialog; returning true marks the click as handled.
 */
package com.dordenia.android.appslockfree;

import android.preference.Preference;

final class PatternClickListener implements Preference.OnPreferenceClickListener {

	private SettingActivity activity;

	PatternClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SettingActivity.showPatternDialog(activity);
		return true;
	}
}
