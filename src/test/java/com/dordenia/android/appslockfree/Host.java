/*
 * Helpers shared by the Robolectric tests. clear deletes the whole app directory tree, so a test
 * starts with no config. write, writeConfig and readConfig create and read the JSON config at SPW.
 * draw feeds LockPatternView touch events at the cell centres, and signIn takes the first-run code
 * through FirstActivity into SettingActivity. startService registers a created StartService's
 * binder, so later bindService calls in the test receive it.
 */
package com.dordenia.android.appslockfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dordenia.android.appslockfree.ui.LockPatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: the app's files under /data/data on this machine (cleared around each test),
 * and the running service that bindService hands to the lock screen.
 */
final class Host {

	static final File ROOT = new File("/data/data/com.dordenia.android.appslockfree");
	static final File SPW = new File(ROOT, "files/spw");
	/**
	 * ConfigStore's second path: reads fall back to it when the first file is missing, and saves
	 * go to it when the first can't be written, as FirstActivityTest checks.
	 */
	static final File SPW_LIB = new File(ROOT, "lib/spw");

	static void tap(View view, float x, float y, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// Draws the cells in order on the pattern view, by their centres
	static void draw(LockPatternView pattern, int... cells) {
		for (int i = 0; i < cells.length; i++) {
			// Same centre formula as LockPatternView's cellX and cellY, so each point lands on its
			// dot.
			float x = pattern.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
			float y = pattern.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			tap(pattern, x, y, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE);
		}
		// The position doesn't matter here; up only reports the pattern.
		tap(pattern, 0, 0, MotionEvent.ACTION_UP);
	}

	// Signs in with the first-run code, as the user reaches the settings
	static SettingActivity signIn() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		((EditText) first.findViewById(R.id.keyboard_edit_login)).setText("778");
		first.findViewById(R.id.keyboard_btn_login).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		// SettingActivity is started with the intent that FirstActivity issued.
		return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	static StartService startService() {
		StartService service = Robolectric.buildService(StartService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(service, StartService.class), service.onBind(null));
		return service;
	}

	static void clear() {
		delete(ROOT);
	}

	/**
	 * Depth-first, because File.delete fails on a non-empty directory; a plain file or a missing
	 * path gives null children and is only deleted.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	static void write(File file, String text) throws IOException {
		// The directories are recreated first, since clear may have removed the whole tree.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static JSONObject readConfig() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(SPW.toPath()), "UTF-8"));
	}

	// Writes the default config with the given key/value pairs over it
	static void writeConfig(Object... pairs) throws IOException, JSONException {
		JSONObject config = new JSONObject();
		// Defaults go in first, then pairs are read two at a time as key and value; an odd count
		// throws ArrayIndexOutOfBoundsException.
		ConfigUtils.fillDefaults(config);
		for (int i = 0; i < pairs.length; i += 2) {
			config.put((String) pairs[i], pairs[i + 1]);
		}
		write(SPW, config.toString());
	}
}
