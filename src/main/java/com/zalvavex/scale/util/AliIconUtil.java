package com.zalvavex.scale.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Icons are glyphs of the icon font (assets/iconfont/iconfont.ttf): a TextView whose text is an
 * icon string shows the icon once it uses that font.
 */
public class AliIconUtil {

	public static void initIcon(Context context, TextView textView) {
		// Android 8 and later keep fonts made from assets, so a call does not load the file again.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf"));
	}
}
