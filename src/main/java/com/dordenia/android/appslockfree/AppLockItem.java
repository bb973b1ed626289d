/*
 * Filled by SettingActivity.showLockedApps, which always sets locked to true.
 */
package com.dordenia.android.appslockfree;

/**
 * One app in the settings grid: its package name and whether it is locked.
 */
public class AppLockItem {

	String packageName;
	boolean locked;
}
