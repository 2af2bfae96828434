package com.zalvavex.scale.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer for the year and month strips: pages shrink and fade the further they are
 * from the centre, down to MIN_SCALE and MIN_ALPHA one page away. setType turns either effect on
 * or off.
 */
public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.4f;

	private boolean hasScale = true;
	private boolean hasAlpha = true;

	public void setType(boolean hasScale, boolean hasAlpha) {
		this.hasScale = hasScale;
		this.hasAlpha = hasAlpha;
	}

	@Override
	public void transformPage(View page, float position) {
		float distance = Math.min(1f, Math.abs(position));
		if (hasScale) {
			float scale = 1f - distance * (1f - MIN_SCALE);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
		if (hasAlpha) {
			page.setAlpha(1f - distance * (1f - MIN_ALPHA));
		}
	}
}
