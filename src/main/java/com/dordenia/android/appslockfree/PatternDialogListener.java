/*
 * Gets both the LockPatternView's completion and the dialog button's click. Either path ends in
 * savePattern, which writes LOCKPATTERN and dismisses the dialog.
 */
package com.dordenia.android.appslockfree;

import android.view.View;

import com.dordenia.android.appslockfree.ui.LockPatternView;
import com.dordenia.android.appslockfree.ui.PatternListener;

import java.util.List;

/**
 * The pattern dialog: a drawn pattern is saved, the button clears it.
 */
final class PatternDialogListener implements PatternListener, View.OnClickListener {

	private SettingActivity activity;

	PatternDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPatternComplete(List pattern) {
		// Stores the completed pattern in the string form that patternToString gives.
		SettingActivity.savePattern(activity, LockPatternView.patternToString(pattern));
	}

	@Override
	public void onClick(View v) {
		SettingActivity.savePattern(activity, "");
	}
}
