/*
 * Used in this order: init sets the two paths, setEnabled(true) reads the text, then isEmpty and
 * load work on that text. save writes both files and updates the text. SettingActivity keeps its
 * own JSONObject and saves the whole object on every change. The text is the last value read or
 * saved and is never read again from disk.
 */
package com.dordenia.android.appslockfree.storage;

import com.dordenia.android.appslockfree.ConfigUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config: one JSON object kept as text in the file at filesPath, with its copy at libPath.
 */
public class ConfigStore {

	private String filesPath;
	private String libPath;
	/**
	 * Null means neither file could be read.
	 */
	private String text;

	public void init(String filesPath, String libPath) {
		this.filesPath = filesPath;
		this.libPath = libPath;
	}

	// Enabling reads the file at once, else its copy
	public void setEnabled(boolean enabled) {
		if (enabled) {
			text = read(filesPath);
			// The copy is read only when the first file is missing or fails to read.
			if (text == null) {
				text = read(libPath);
			}
		}
	}

	public boolean isEmpty() {
		return text == null;
	}

	// What was read, or null when it is not a JSON object
	public JSONObject load() {
		try {
			// Text that is not one JSON object, such as a truncated file, gives null.
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	// Adds the default of each of the first n keys that the object lacks
	public JSONObject merge(JSONObject json, int n, List keys) {
		// Changes the object in place and returns it, and keys already present keep their values.
		// For example, with n of 9 and an object holding only PWD, the eight other defaults are
		// added.
		if (json == null) {
			return null;
		}
		JSONObject defaults = new JSONObject();
		ConfigUtils.fillDefaults(defaults);
		try {
			for (int i = 0; i < n; i++) {
				String key = (String) keys.get(i);
				if (!json.has(key)) {
					// get throws JSONException for a key that fillDefaults does not write, and
					// that ends the loop early.
					json.put(key, defaults.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void save(JSONObject json) {
		if (json == null) {
			return;
		}
		// Each write catches its own failure, so a failed first write still lets the second run,
		// and text is updated either way.
		write(filesPath, json.toString());
		write(libPath, json.toString());
		text = json.toString();
	}

	private static String read(String path) {
		File file = new File(path);
		// A missing path or a directory gives null.
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int done = 0;
				// read may return fewer bytes than asked, so it loops; an early end of file keeps
				// the bytes read so far.
				while (done < data.length) {
					int n = in.read(data, done, data.length - done);
					if (n < 0) {
						break;
					}
					done += n;
				}
				return new String(data, 0, done, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(String path, String content) {
		File file = new File(path);
		// Missing parent folders are created first. If that fails, opening the stream throws an
		// IOException, which is printed.
		file.getParentFile().mkdirs();
		try {
			// Opening the stream truncates any existing file before the new content is written.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
