package com.zalvavex.scale.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** The app's picture folder on external storage (the settings screen deletes it with the cache). */
	private static File pictureDir() {
		return new File(Environment.getExternalStorageDirectory() + "/com.zalvavex.scale");
	}

	/**
	 * Saves the bitmap as &lt;name&gt;.jpg in the app's picture folder and returns the file's path,
	 * or "" if it could not be written.
	 */
	public static String saveBitmapBackPath(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return "";
		}
		File dir = pictureDir();
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return "";
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
