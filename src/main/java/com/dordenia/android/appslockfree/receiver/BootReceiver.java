/*
 * On any broadcast it receives, loads the app's JSON config from a ConfigStore set up with a
 * files-directory path and a lib-directory path. When the store is empty it uses ConfigUtils
 * defaults instead. It then starts StartService if the config's check_ServiceStart flag is true. A
 * missing key or a null config throws; the exception is only printed, so the service is not
 * started.
 */
package com.dordenia.android.appslockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordenia.android.appslockfree.StartService;
import com.dordenia.android.appslockfree.ConfigUtils;
import com.dordenia.android.appslockfree.storage.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BootReceiver extends BroadcastReceiver {
	
	private static final ConfigUtils helper = new ConfigUtils();
	
	// Config file in the app's files directory and its copy in the lib directory
	private static final String filesPath = "/data/data/com.dordenia.android.appslockfree/files/" + "spw";
	private static final String libPath = "/data/data/com.dordenia.android.appslockfree/lib/" + "spw";
	
	private JSONObject config;
	private ConfigStore configStore;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The store is created once per receiver instance but re-initialised and enabled on every
		// broadcast.
		if (configStore == null) {
    		configStore = new ConfigStore();
    	}
		configStore.init(filesPath, libPath);
		configStore.setEnabled(true);

		if (configStore.isEmpty()) {
    		config = new JSONObject();
    		ConfigUtils.fillDefaults(config);
    	} else {
    		config = configStore.load();
    	}
		
		try {
			if (config.getBoolean("check_ServiceStart")) {
				context.startService(new Intent(context, StartService.class));
			}
		} catch (JSONException e) {
			// TODO リカバリ処理。
			e.printStackTrace();
		} catch(NullPointerException e2) {
			// TODO リカバリ処理。
			e2.printStackTrace();
		}
	}

}
