package com.zalvavex.scale.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pictures picked for a new discovery post, handed to the publish screen: their file paths
 * (drr) and their bitmaps (bmp).
 */
public class Bimp {

	public static List<String> drr = Collections.synchronizedList(new ArrayList<String>());
	public static List<Bitmap> bmp = Collections.synchronizedList(new ArrayList<Bitmap>());
}
