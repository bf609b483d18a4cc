/*
 * Decides whether incoming calls may be taken, using the default shared preferences and the
 * connectivity service's active network. getAllIncomingNetworks builds the allowed type names from
 * one flag per entry of NETWORKS, and isValidConnectionForIncoming checks the current network
 * against that list.
 */
package com.velrirel.a2billingsipdialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class PreferencesProviderWrapper {
	/**
	 * Type names are compared exactly with NetworkInfo.getTypeName(), and each name, lower-cased,
	 * also forms part of a preference key.
	 */
	private static final String[] NETWORKS = { "WIFI", "MOBILE" };
	private Context context;
	private SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True when the active network is connected and allowed for incoming calls.
	 */
	public boolean isValidConnectionForIncoming() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null info means there is no active network; any type name outside NETWORKS is refused.
		return info != null && info.isConnected()
				&& getAllIncomingNetworks().contains(info.getTypeName());
	}

	/**
	 * The networks on which incoming calls are taken, "use_wifi_in" and "use_mobile_in".
	 */
	public ArrayList<String> getAllIncomingNetworks() {
		ArrayList<String> networks = new ArrayList<String>();
		for (String network : NETWORKS) {
			// A missing flag counts as allowed, so with nothing stored the result is WIFI and
			// MOBILE.
			if (prefs.getBoolean("use_" + network.toLowerCase() + "_in", true)) {
				networks.add(network);
			}
		}
		return networks;
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		// commit writes synchronously, so the value is stored before this method returns.
		prefs.edit().putBoolean(key, value).commit();
	}
}
