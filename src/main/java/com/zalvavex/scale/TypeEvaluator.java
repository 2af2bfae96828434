package com.zalvavex.scale;

import android.animation.ArgbEvaluator;
import android.graphics.Color;

/**
 * Evaluators for the main screen's ValueAnimator.ofObject animations.
 */
public class TypeEvaluator {

	/** Colours given as "#RRGGBB" / "#AARRGGBB" strings; the animated value is such a string. */
	public static class ColorEvaluator implements android.animation.TypeEvaluator<String> {
		private final ArgbEvaluator argb = new ArgbEvaluator();

		@Override
		public String evaluate(float fraction, String startValue, String endValue) {
			int color = (Integer) argb.evaluate(fraction, Color.parseColor(startValue), Color.parseColor(endValue));
			return String.format("#%08X", color);
		}
	}

	/** Android's own float evaluator: any Number in, Float out. */
	public static class FloatEvaluator extends android.animation.FloatEvaluator {
	}

	/** A rotation in degrees, from Integer or Float bounds to a Float angle. */
	public static class RotateEvaluator extends android.animation.FloatEvaluator {
	}
}
