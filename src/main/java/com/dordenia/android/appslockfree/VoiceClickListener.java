/*
 * Clicking the voice preference opens the voice print dialog, which starts recording the three
 * enrollment takes; returning true marks the click as handled.
 */
package com.dordenia.android.appslockfree;

import android.preference.Preference;

final class VoiceClickListener implements Preference.OnPreferenceClickListener {

	private SettingActivity activity;

	VoiceClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SettingActivity.showVoiceDialog(activity);
		return true;
	}
}
