/*
 * Plain holder: label, icon and packageName stay null until something assigns them; only the
 * owning preference is set here.
 */
package com.dordenia.android.appslockfree.ui;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the picker.
 */
public class AppEntry {

	String label;
	Drawable icon;
	String packageName;
	IconDialogListPreference preference;

	public AppEntry(IconDialogListPreference preference) {
		this.preference = preference;
	}
}
