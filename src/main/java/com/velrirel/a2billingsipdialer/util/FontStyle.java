/*
 * Loads the typeface once and caches it in a static field, which every instance shares.
 */
package com.velrirel.a2billingsipdialer.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font, loaded once from the assets.
 */
public class FontStyle {
	/**
	 * Static, so whichever instance asks first loads it with its own context, and the later
	 * instances reuse it.
	 */
	private static Typeface pulSarjsWebFont;
	private Context context;

	public FontStyle(Context context) {
		this.context = context;
	}

	public Typeface getPulSarjsWebFont() {
		if (pulSarjsWebFont == null) {
			// The file is read from the root of the assets folder.
			pulSarjsWebFont = Typeface.createFromAsset(context.getAssets(), "PulsarJS.ttf");
		}
		return pulSarjsWebFont;
	}
}
