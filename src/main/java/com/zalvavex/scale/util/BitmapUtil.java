package com.zalvavex.scale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * A drawable resource as a bitmap. Image files are decoded with little memory (RGB_565);
	 * any other drawable (a shape, a selector) is drawn at its own size.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		if (bitmap == null) {
			Drawable drawable = context.getResources().getDrawable(resId);
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/** A picture of the view at the given size. */
	public static Bitmap convertViewToBitmap(View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
