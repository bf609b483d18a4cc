/*
 * Device checks: whether the running API level reaches a given value, and whether the screen is
 * large.
 */
package com.velrirel.a2billingsipdialer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class Compatibility {
	public static boolean isCompatible(int apiLevel) {
		// For example, isCompatible(11) is true on API level 11 and above.
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	public static boolean isTabletScreen(Context context) {
		// The mask keeps only the screen-size bits of screenLayout.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and extra-large screens both count as tablets; small and normal screens do not.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
