/*
 * Application object that loads the same spw config store as the lock screen when the process
 * starts. It falls back to the defaults when the store is empty. It keeps the application context
 * in a static field and reads the check_Music option into a flag. TestView asks for that flag
 * before playing its error sound.
 */
package com.dordenia.android.appslockfree;

import android.app.Application;
import android.content.Context;

import com.dordenia.android.appslockfree.storage.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VplApp extends Application {

	private static final ConfigUtils jsonHelper = new ConfigUtils();


	private static final String spwPath = "/data/data/com.dordenia.android.appslockfree/files/"
			+ "spw";
	private static final String libPath = "/data/data/com.dordenia.android.appslockfree/lib/"
			+ "spw";

	private JSONObject config;
	private ConfigStore configStore;
	
	/**
	 * Set in onCreate, so getAppContext returns null for any caller that runs before the
	 * Application is created.
	 */
	private static Context appContext;
	/**
	 * Starts true and stays true when check_Music is missing or not a boolean, because the
	 * JSONException is only printed.
	 */
	private boolean musicEnabled = true;

	public static Context getAppContext() {
		return appContext;
	}

	public final void setMusicEnabled(boolean value) {
		this.musicEnabled = value;
	}

	public final boolean isMusicEnabled() {
		return this.musicEnabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();

		this.configStore = new ConfigStore();
		this.configStore.init(spwPath, libPath);
		this.configStore.setEnabled(true);

		// An empty store gets the defaults from ConfigUtils.fillDefaults in memory only; nothing
		// is saved back from here.
		if (this.configStore.isEmpty()) {
			this.config = new JSONObject();
			ConfigUtils.fillDefaults(config);
		} else {
			config = configStore.load();
		}

		try {
			this.musicEnabled = this.config.getBoolean("check_Music");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
