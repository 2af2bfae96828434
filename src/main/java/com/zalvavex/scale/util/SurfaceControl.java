package com.zalvavex.scale.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

/**
 * Screenshots of views larger than the screen.
 */
public class SurfaceControl {

	/** The whole content of the scroll view, scrolled-away parts included, on a white ground. */
	public static Bitmap getBitmapByScrollView(ScrollView scrollView) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (scrollView.getChildCount() > 0) {
			scrollView.getChildAt(0).draw(canvas);
		}
		return bitmap;
	}
}
