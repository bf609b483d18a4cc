/*
 * Shows the preference screen built from the account_settings XML resource, whose entries are kept
 * in the default shared preferences.
 */
package com.velrirel.a2billingsipdialer.wizards;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velrirel.a2billingsipdialer.R;

/**
 * The account settings: billing server, username, password and local-access number.
 */
public class BasePrefsWizard extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets up the activity's preference list.
		addPreferencesFromResource(R.xml.account_settings);
	}
}
