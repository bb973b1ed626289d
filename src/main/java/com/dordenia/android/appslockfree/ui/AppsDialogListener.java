/*
 * Any button other than the positive one, the negative button included, cancels the load task and
 * stores nothing. On OK it joins the checked package names in list order into the static
 * selectedPackages and commits them under the preference's key.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.DialogInterface;

/**
 * The picker's buttons: OK stores the checked packages, cancel stops the load task.
 */
final class AppsDialogListener implements DialogInterface.OnClickListener {

	private IconDialogListPreference preference;

	AppsDialogListener(IconDialogListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			IconDialogListPreference.cancelLoadTask(preference);
			return;
		}
		AppListAdapter adapter = IconDialogListPreference.appAdapter;
		StringBuilder chosen = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.checked[i]) {
				// The comma goes before every entry but the first: nothing checked stores "", and
				// rows 0 and 2 of a, b, c store "a,c".
				if (chosen.length() > 0) {
					chosen.append(",");
				}
				chosen.append(adapter.packageNames[i]);
			}
		}
		IconDialogListPreference.selectedPackages = chosen.toString();
		preference.getSharedPreferences().edit()
				.putString(preference.getKey(), IconDialogListPreference.selectedPackages).commit();
	}
}
