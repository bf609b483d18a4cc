/*
 * Works like the three-mode call settings screen but has only VoIP and local-access checkboxes,
 * loaded from R.xml.call_setting_velrirel. On back press it stores each box as a 1 or 0 under
 * voipcall and localaccess, then finishes. If neither box is checked, it shows a prompt instead
 * and stays open. The callback flag is never written here.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.R;

public class CallSettingVelrirel extends PreferenceActivity implements Preference.OnPreferenceChangeListener  {
	private CheckBoxPreference voipCall;
	private CheckBoxPreference localAccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.call_setting_velrirel);
		// A key missing from the XML leaves these fields null, and onBackPressed would then fail
		// on isChecked.
		voipCall = (CheckBoxPreference)findPreference("CALL_VoIP");
		localAccess = (CheckBoxPreference)findPreference("CALL_Local");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The four branches cover every combination of the two boxes. For example, with both
		// checked, voipcall=1 and localaccess=1 are each committed separately before the activity
		// finishes.
		if (voipCall.isChecked() && !localAccess.isChecked()) {
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
			MyApplication.getPref().edit().putInt("localaccess", 0).commit();
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && localAccess.isChecked()) {
			MyApplication.getPref().edit().putInt("voipcall", 0).commit();
			MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			super.onBackPressed();
		}
		else if (voipCall.isChecked() && localAccess.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
		    MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && !localAccess.isChecked()) {
			final AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(CallSettingVelrirel.this).create();
			alertDialog.setTitle("Select Mode");
			alertDialog.setMessage("please choose at list one mode");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}); 
			alertDialog.show();
		} 
	}

}
