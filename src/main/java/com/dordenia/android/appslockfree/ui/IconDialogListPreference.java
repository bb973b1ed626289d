/*
 * A non-persisting preference whose click starts a LoadAppsTask for this instance.
 * loadInstalledApps lists the launcher activities as AppEntry objects: the package installer comes
 * first and this app is left out. fillAppArrays copies those entries into parallel label, package,
 * icon and checked arrays. Entries whose package appears in the comma-separated selectedPackages
 * are checked. The static fields are shared by every instance.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class IconDialogListPreference extends Preference {
	
	AsyncTask loadTask;
	
	/**
	 * Comma-separated package names; the initial empty value means nothing is checked.
	 */
	static String selectedPackages = "";
	static ListView appList;
	static SharedPreferences prefs;
	static AppListAdapter appAdapter;
	
	ArrayList apps;
	
	AppLoader appLoader;
	
	Context context;

	public IconDialogListPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public IconDialogListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	// Fills the label, package and icon arrays from the loaded apps and marks the selected packages
	static void fillAppArrays(IconDialogListPreference preference, CharSequence[] labels,
			CharSequence[] packageNames, Drawable[] icons, boolean[] checked) {
		prefs = preference.getSharedPreferences();
		// This sized array is only a placeholder: it is replaced by the split result whenever any
		// selection exists.
		String[] selected = new String[preference.apps.size()];
		if (selectedPackages != "") {
			selected = selectedPackages.split(",");
		}
		for (int i = 0; i < preference.apps.size(); i++) {
			labels[i] = ((AppEntry) preference.apps.get(i)).label;
			packageNames[i] = ((AppEntry) preference.apps.get(i)).packageName;
			icons[i] = ((AppEntry) preference.apps.get(i)).icon;
			if (selectedPackages != "") {
				checked[i] = false;
				int length = selected.length;
				for (int j = 0; j < length; j++) {
					if (selected[j].equals(packageNames[i])) {
						checked[i] = true;
						break;
					}
				}
			} else {
				checked[i] = false;
			}
		}
	}
	
	/**
	 * Each launcher activity becomes its own entry, so a package with two launcher activities
	 * appears twice.
	 */
	final ArrayList loadInstalledApps() {
    	ArrayList apps = new ArrayList();
		try {
			final PackageManager packMan = context.getPackageManager();
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> launcherApps = packMan.queryIntentActivities(mainIntent, 0);
			final int size = launcherApps.size();
			// The package installer entry is added first so it heads the list. If that activity is
			// absent, a NameNotFoundException is thrown and no app is listed.
			final ActivityInfo installerInfo = packMan.getActivityInfo(new ComponentName(
					"com.android.packageinstaller", "com.android.packageinstaller" +
							".PackageInstallerActivity"), 0);
			
			final AppEntry installerEntry = new AppEntry(this);
			installerEntry.label = installerInfo.loadLabel(getContext().getPackageManager()).toString();
			installerEntry.icon = installerInfo.loadIcon(getContext().getPackageManager());
			installerEntry.packageName = installerInfo.packageName;
			apps.add(installerEntry);
			
			for (int i = 0; i < size; i++) {
				final ResolveInfo resolveInfo = launcherApps.get(i);
				
				final ActivityInfo info = resolveInfo.activityInfo;
				final AppEntry app = new AppEntry(this);
				app.label = info.loadLabel(getContext().getPackageManager()).toString();
				app.icon = info.loadIcon(getContext().getPackageManager());
				app.packageName = info.packageName;
				
				apps.add(app);
				
				// AppsLock自身は例外
				if (info.packageName.equals(context.getPackageName())) {
					apps.remove(app);
				}
			}
			return apps;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return apps;
		}
    }
	
	static void cancelLoadTask(IconDialogListPreference preference) {
		// loadTask is only assigned in onClick, so this needs a prior click; cancel(false) only
		// flags the task and does not interrupt a running background step.
		preference.loadTask.cancel(false);
	}
	
	@Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onClick() {
        super.onClick();
        
        prefs = getSharedPreferences();
        
        // A new task is created on each click, because an AsyncTask can be executed only once.
        loadTask = new LoadAppsTask(this);
		if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
			loadTask.execute(new Void[0]);
		} else {
			Log.e("IconLoading", "App is Loading.");
		}
    }
}
