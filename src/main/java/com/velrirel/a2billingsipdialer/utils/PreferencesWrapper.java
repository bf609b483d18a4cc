/*
 * Reads the dial pad's start mode from the default shared preferences.
 */
package com.velrirel.a2billingsipdialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {
	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The dial pad starts as a digit dialer unless the text dialer was chosen.
	 */
	public boolean startIsDigit() {
		// With nothing stored, the flag reads false, so the result defaults to true.
		return !prefs.getBoolean("start_with_text_dialer", false);
	}
}
