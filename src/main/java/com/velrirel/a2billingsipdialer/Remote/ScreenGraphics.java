/*
 * Builds rounded, state-dependent button backgrounds from colour resources that are looked up by
 * name. A single shared instance holds the application context.
 */
package com.velrirel.a2billingsipdialer.Remote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Makes the drawables of the app's buttons from its colour resources.
 */
public class ScreenGraphics {
	private static ScreenGraphics instance;
	private Context context;

	private ScreenGraphics(Context context) {
		// Only the application context is kept, so the shared instance never keeps an activity
		// alive.
		this.context = context.getApplicationContext();
	}

	public static ScreenGraphics getInstance(Context context, boolean renew) {
		// renew forces a new instance even when one already exists.
		if (instance == null || renew) {
			instance = new ScreenGraphics(context);
		}
		return instance;
	}

	/**
	 * A rounded button background in the named colour, darker while pressed.
	 */
	public Drawable getSLTRDrawable(int radius, String colorName) {
		// The colour is resolved by name at run time; an unknown name gives identifier 0, and
		// getColor then throws Resources.NotFoundException.
		int color = context.getResources().getColor(context.getResources()
				.getIdentifier(colorName, "color", context.getPackageName()));
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only brightness changes: a value of 1.0 becomes 0.7, while hue and saturation stay the
		// same.
		hsv[2] *= 0.7f;
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state that matches, and the empty set matches every
		// state, so the pressed entry must come first.
		drawable.addState(new int[] { android.R.attr.state_pressed },
				rounded(Color.HSVToColor(hsv), radius));
		drawable.addState(new int[] {}, rounded(color, radius));
		return drawable;
	}

	private Drawable rounded(int color, int radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The radius is in pixels; callers must convert from dp themselves.
		shape.setCornerRadius(radius);
		return shape;
	}
}
