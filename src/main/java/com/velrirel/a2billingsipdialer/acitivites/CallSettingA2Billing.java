/*
 * Loads the call-mode preference screen from XML and, when the user presses back, copies the state
 * of its three mode checkboxes into the application's shared preferences as 1 for checked and 0
 * for unchecked. The checkboxes are looked up once in onCreate and read again at back-press time,
 * so onCreate must have run before onBackPressed. The activity closes only after at least one mode
 * is checked; with all three unchecked it shows a prompt and stays open.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.R;

public class CallSettingA2Billing extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference voipCall;
	private CheckBoxPreference localAccess;
	private CheckBoxPreference callBack;
	PreferenceManager mprefmamager;
	SharedPreferences mpreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.call_setting);
		// These keys must match the ones declared in R.xml.call_setting, because findPreference
		// returns null for an unknown key and the isChecked calls in onBackPressed would then
		// throw a NullPointerException.
		voipCall=(CheckBoxPreference) findPreference("CALL_VoIP");
		localAccess=(CheckBoxPreference) findPreference("CALL_Local");
		callBack=(CheckBoxPreference) findPreference("CALL_Back");
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}
	@Override
	public void onBackPressed() {
		// The eight branches cover every combination of the three checkboxes. Seven of them write
		// all three flags and then finish the activity. For example, with only callback checked
		// the code stores voipcall=0, localaccess=0 and callback=1.
		if (voipCall.isChecked() && localAccess.isChecked() && callBack.isChecked()) {
			// Each key gets its own editor and its own synchronous commit, so one branch writes to
			// storage three times, one after another.
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
			MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			MyApplication.getPref().edit().putInt("callback", 1).commit();
			super.onBackPressed();
		}
		else if (voipCall.isChecked() && !localAccess.isChecked() && !callBack.isChecked()) {
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
			MyApplication.getPref().edit().putInt("localaccess", 0).commit();
			MyApplication.getPref().edit().putInt("callback", 0).commit();
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && localAccess.isChecked() && !callBack.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 0).commit();
			MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			MyApplication.getPref().edit().putInt("callback", 0).commit();
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && !localAccess.isChecked() && callBack.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 0).commit();
			MyApplication.getPref().edit().putInt("localaccess", 0).commit();
			MyApplication.getPref().edit().putInt("callback", 1).commit();
			super.onBackPressed();
		}
		else if (voipCall.isChecked() && localAccess.isChecked() && !callBack.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
			MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			MyApplication.getPref().edit().putInt("callback", 0).commit();
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && localAccess.isChecked() && callBack.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 0).commit();
			MyApplication.getPref().edit().putInt("localaccess", 1).commit();
			MyApplication.getPref().edit().putInt("callback", 1).commit();
			super.onBackPressed();
		}
		else if (voipCall.isChecked() && !localAccess.isChecked() && callBack.isChecked()){
			MyApplication.getPref().edit().putInt("voipcall", 1).commit();
			MyApplication.getPref().edit().putInt("localaccess", 0).commit();
			MyApplication.getPref().edit().putInt("callback", 1).commit();			
			super.onBackPressed();
		}
		else if (!voipCall.isChecked() && !localAccess.isChecked() && !callBack.isChecked()) {
			final AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(CallSettingA2Billing.this).create();
			alertDialog.setTitle("Select Mode");
			alertDialog.setMessage("please choose at list one mode");
			// OK only dismisses the dialog, and the checkboxes keep their state so the user can
			// pick a mode.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}); 
			alertDialog.show();
		} 
	}
}
