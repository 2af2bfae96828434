package com.zalvavex.scale.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pictures picked for a new discovery post, handed to the publish screen: their file paths
 * and their bitmaps.
 */
public class Bimp {

	public static List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	public static List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
}
