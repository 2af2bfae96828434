package com.zalvavex.scale.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class PhotoUtil {

	/** The photo stored at path, or null when there is none. */
	public static Bitmap getPhotoBitmap(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
