package com.zalvavex.scale.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.zalvavex.scale.HkApplication;

import java.io.File;
import java.util.Locale;

/**
 * The image cache of Glide (the pictures the screens load): its size and clearing it.
 */
public class ImageCatchUtil {

	private static ImageCatchUtil instance;

	public static synchronized ImageCatchUtil getInstance() {
		if (instance == null) {
			instance = new ImageCatchUtil();
		}
		return instance;
	}

	/** The size of the image disk cache, e.g. "1.25MB". */
	public String getCacheSize(Context context) {
		return formatSize(folderSize(Glide.getPhotoCacheDir(context)));
	}

	/**
	 * Empties the disk and memory caches. Glide empties its disk cache only off the main thread
	 * and its memory cache only on it, so each part runs where it must.
	 */
	public void clearImageAllCache() {
		final Context context = HkApplication.application;
		Runnable clearMemory = new Runnable() {
			public void run() {
				Glide.get(context).clearMemory();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			clearMemory.run();
			new Thread(new Runnable() {
				public void run() {
					Glide.get(context).clearDiskCache();
				}
			}).start();
		} else {
			Glide.get(context).clearDiskCache();
			new Handler(Looper.getMainLooper()).post(clearMemory);
		}
	}

	private static long folderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += folderSize(f);
			}
		}
		return size;
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", value, units[unit]);
	}
}
