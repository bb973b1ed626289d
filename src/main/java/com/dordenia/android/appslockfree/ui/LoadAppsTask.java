/*
 * doInBackground fills preference.apps off the main thread. onPostExecute, back on the main
 * thread, turns apps into four parallel arrays, builds the adapter, list and dialog, and shows it.
 * The stored selection is loaded into the static selectedPackages just before fillAppArrays runs.
 * The adapter and list go into static fields of IconDialogListPreference, which AppsDialogListener
 * reads when OK is pressed.
 */
package com.dordenia.android.appslockfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ListView;

/**
 * Loads the launcher apps in the background, then shows them with check boxes.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

	private IconDialogListPreference preference;

	public LoadAppsTask(IconDialogListPreference preference) {
		this.preference = preference;
	}

	@Override
	protected Void doInBackground(Void... params) {
		preference.apps = preference.loadInstalledApps();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The arrays are sized to apps, so the adapter's positions line up with apps; an empty
		// list gives an empty dialog.
		int size = preference.apps.size();
		CharSequence[] labels = new CharSequence[size];
		CharSequence[] packageNames = new CharSequence[size];
		Drawable[] icons = new Drawable[size];
		boolean[] checked = new boolean[size];
		IconDialogListPreference.selectedPackages = preference.getSharedPreferences()
				.getString(preference.getKey(), "");
		IconDialogListPreference.fillAppArrays(preference, labels, packageNames, icons, checked);

		Context context = preference.getContext();
		IconDialogListPreference.appAdapter = new AppListAdapter(context, labels,
				packageNames, icons, checked);
		IconDialogListPreference.appList = new ListView(context);
		IconDialogListPreference.appList.setAdapter(IconDialogListPreference.appAdapter);
		IconDialogListPreference.appList.setOnItemClickListener(
				new AppRowClickListener(IconDialogListPreference.appAdapter));
		// One listener serves both buttons and tells them apart by its which argument.
		AppsDialogListener listener = new AppsDialogListener(preference);
		new AlertDialog.Builder(context).setTitle(preference.getTitle())
				.setView(IconDialogListPreference.appList)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}
}
