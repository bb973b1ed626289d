/*
 * A background service that keeps the list of protected package names from the stored settings. It
 * watches boot, screen-off and a custom lock broadcast through LockEventReceiver, and runs
 * ProtectionChecker on its handler starting 400 ms after creation. Both the receiver and the
 * checker are given the service itself, and the static helpers take the service instance so that
 * code outside it can test a package or open TestView. Changes to the "SPPWD" SharedPreferences
 * are copied into the in-memory settings JSON. onDestroy undoes the foreground state, the
 * listener, the pending callback and the receiver set up in onCreate.
 */
package com.dordenia.android.appslockfree;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dordenia.android.appslockfree.storage.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartService extends Service implements  SharedPreferences.OnSharedPreferenceChangeListener {

	private static final ConfigUtils configUtils = new ConfigUtils(); 
	private static final String filesPath = "/data/data/com.dordenia.android.appslockfree/files/" + "spw";
	private static final String libPath = "/data/data/com.dordenia.android.appslockfree/lib/" + "spw";
	
	/**
	 * This notification id is used when the icon setting is on; otherwise defaultId 0 is passed.
	 */
	private int foregroundId = 123597855;
	private int defaultId = 0;

	private SharedPreferences  prefs;
	/**
	 * A raw list of package-name strings rebuilt by loadProtectedApps. addProtectedApp and
	 * removeProtectedApp change only this list, not settings.
	 */
	List protectedApps;
	String appTag = "VPLock";
	String lastPackage = "";
	private ActivityManager activityManager;

	private JSONObject settings;
	private ConfigStore settingsStore;
	
	boolean active = true;
	private Runnable checkTask;
	private boolean showNotificationIcon = false;
	private boolean pending = false;
    /**
     * openLockScreen passes this static value to TestView as the FlagePassPackage extra.
     */
    static String passPackageName ="";

	final String getTopPackage() {
		// Only the top task is requested. An empty list makes get(0) throw, and the method then
		// returns "".
		List taskList = activityManager.getRunningTasks(1);
		try {
			ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) taskList
					.get(0);
			return task.topActivity.getPackageName();
		} catch(IndexOutOfBoundsException ex) {
			return "";
		}

	}

	private BroadcastReceiver screenReceiver = new LockEventReceiver(this);

	private final IBinder binder = new LocalBinder(this);

	// Shows the lock screen (TestView)
	static void openLockScreen(StartService service) {
		Intent it = new Intent(service, TestView.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This is the same launch as in EmptyActivity, but with both boolean extras true.
		it.putExtra("FlagePassPackage", passPackageName);
		it.putExtra("isNotBootCompleted_ScreenOff", true);
		it.putExtra("isTestViewOpenAD", true);
		PendingIntent pi = PendingIntent.getActivity(service, 0, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(service.getClass().toString(), e.getMessage(), e);
		}
	}

	// Whether the given package is in the protected list
	static boolean isProtected(StartService service, String packageName) {
		// A linear scan using exact string equality. An empty list returns false.
		boolean found = false;
		int size = service.protectedApps.size();
		for (int i = 0; i < size; i++) {
			found = ((String) service.protectedApps.get(i)).equals(packageName);
			if (found) {
				break;
			}
		}
		return found;
	}

	final public void setActive(boolean value) {
		active = value;
	}

	final public boolean removeProtectedApp(String packageName) {
		return protectedApps.remove(packageName);
	}

	final public boolean addProtectedApp(String packageName) {
		// A name is added only if it appears in the saved SoftwareProtection setting, so names not
		// in settings are refused. Duplicates are not checked.
		if(loadProtectedApps().contains(packageName)) {
			protectedApps.add(packageName);
			return true;
		}
		return false;
	}

	final private List loadProtectedApps() {
		String savedAPPS = "";
		try {
			// A missing key leaves savedAPPS empty, which produces an empty list.
			savedAPPS = settings.getString("SoftwareProtection");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List list = new ArrayList();

		if(!"".equals(savedAPPS)) {
			// For example, "a.b,c.d" gives two entries. Nothing is trimmed, so any spaces stay
			// part of the names.
			String[] packageNames = savedAPPS.split(",");
			for(String packageName : packageNames) {
				list.add(packageName);
			}
			return list;
		}
		return list;
	}
	private void showForegroundNotification(String tickerText,
			String contentTitle, String contentText) {
		
		Notification notification = new Notification(R.drawable.notify, tickerText, System.currentTimeMillis());

        notification.flags = Notification.FLAG_ONGOING_EVENT;
		
        notification.setLatestEventInfo(this, contentTitle, contentText,
				PendingIntent.getActivity(this, 0, new Intent(this,
								FirstActivity.class), 0));
        // The icon setting only decides which id is passed to startForeground.
        if(showNotificationIcon) {
        	startForeground(foregroundId, notification);	
        } else {
        	startForeground(defaultId, notification);
        }
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Service", "Start");
        prefs = getSharedPreferences("SPPWD",MODE_PRIVATE);
        
        settingsStore = new ConfigStore();
        settingsStore.init(filesPath, libPath);
        settingsStore.setEnabled(true);

		// Unlike in FirstActivity, loaded settings are not merged with the defaults here.
		if(settingsStore.isEmpty()) {
			settings = new JSONObject();
			ConfigUtils.fillDefaults(settings);
		} else {
			settings = settingsStore.load();
		}
	
        protectedApps = loadProtectedApps();
		activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// Register to watch for boot completion
		IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.dordenia.android.APP_LOCK");
		registerReceiver(screenReceiver, filter);
		try {
			// If the key is missing, showNotificationIcon keeps its false default.
			showNotificationIcon = settings.getBoolean("check_NotificationIcon");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showForegroundNotification("", "Apps.Lock", "");
		active = true;
		checkTask = new ProtectionChecker(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // This replaces the Handler created at the field declaration. onDestroy removes checkTask
        // from this handler.
        handler = new Handler();
		handler.postDelayed(checkTask, 400);	
	}

	@Override
	public void onDestroy() {
		Log.e("Service", "Stop");
		stopForeground(true);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		handler.removeCallbacks(checkTask);
		
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	Handler handler = new Handler();


	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		try {
			// Only these three keys are mirrored, and any other key is ignored. The settings JSON
			// is updated in memory only and is not saved here.
			if (key.equals("SoftwareProtection")) {
				settings.put("SoftwareProtection", prefs.getString("SoftwareProtection", ""));
				protectedApps = loadProtectedApps(); //重新載入	
			} else if (key.equals("check_SensorOpenScreen")) {
				settings.put("check_SensorOpenScreen", prefs.getBoolean("check_SensorOpenScreen", false));
			} else if (key.equals("check_NotificationIcon")) {
				settings.put("check_NotificationIcon", prefs.getBoolean("check_NotificationIcon", false));
				showNotificationIcon = settings.getBoolean("check_NotificationIcon");	
				// startForeground is called again so that the notification id follows the new
				// setting.
				showForegroundNotification("", "Apps.Lock", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
