/*
 * Caches JSON text on disk. get builds an instance over the folder "ACache" in the app's cache
 * directory. put turns a JSONObject or JSONArray into a string and writes it as UTF-8 to a file
 * named after the key. The getters read that file back and parse it. One static LOCK covers every
 * put, read and clear across all instances, because each get call makes a new object over the same
 * folder.
 */
package com.zalvavex.scale.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A small file cache for JSON replies: one file per key in the app's cache folder "ACache".
 */
public class ACache {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Object LOCK = new Object();
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	public JSONObject getAsJSONObject(String key) {
		String text = getAsString(key);
		try {
			// A missing file gives null, and so does text that does not parse, so a caller cannot
			// tell an absent entry from an unreadable one.
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String text = getAsString(key);
		try {
			return text == null ? null : new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** Removes every entry. */
	public void clear() {
		synchronized (LOCK) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	private File fileOf(String key) {
		// The file name is the key's hashCode in decimal, so equal keys reach the same file; for
		// example, "a" maps to the file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private void put(String key, String value) {
		synchronized (LOCK) {
			// Creates the folder on first use. FileOutputStream truncates the file, so each put
			// replaces the whole entry.
			cacheDir.mkdirs();
			OutputStream out = null;
			try {
				out = new FileOutputStream(fileOf(key));
				out.write(value.getBytes(UTF8));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	private String getAsString(String key) {
		synchronized (LOCK) {
			File file = fileOf(key);
			if (!file.exists()) {
				return null;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// The buffer is sized from the file's length. The loop repeats because one read
				// may return fewer bytes than asked, and at end of stream it stops and decodes
				// only the bytes actually read.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(data, 0, read, UTF8);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				close(in);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
