/*
 * The application object keeps the state that every screen shares. This includes the default
 * preferences, one lazily created SIP SDK instance, a fixed array of MAX_LINES lines and the
 * online and conference flags. Changes to the online state are broadcast.
 */
package com.velrirel.a2billingsipdialer;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import com.portsip.PortSipSdk;

/**
 * Holds the SIP SDK, the phone lines and the online state for every screen.
 */
public class MyApplication extends Application {
	/**
	 * Sent when the online state changes, with the extra "description" = "online" or "offline".
	 */
	public static final String ACTION_STATUS = "com.velrirel.a2billingsipdialer.STATUS";
	public static final int MAX_LINES = 8;
	/**
	 * Static and set in onCreate, which runs before any activity, so getPref returns null only to
	 * code that runs earlier than that.
	 */
	private static SharedPreferences pref;
	private PortSipSdk sdk;
	private boolean online = false;
	private boolean conference = false;
	/**
	 * All eight lines are created once in onCreate and reused, so callers reset a line instead of
	 * replacing it.
	 */
	private Line[] lines = new Line[MAX_LINES];
	private SurfaceView remoteSurfaceView;

	@Override
	public void onCreate() {
		super.onCreate();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < MAX_LINES; i++) {
			lines[i] = new Line();
		}
	}

	public static SharedPreferences getPref() {
		return pref;
	}

	public PortSipSdk getPortSIPSDK() {
		if (sdk == null) {
			// Created on first use, then shared, so every screen drives the same SDK instance.
			sdk = new PortSipSdk();
		}
		return sdk;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnlineState(boolean state) {
		online = state;
		Intent intent = new Intent(ACTION_STATUS);
		intent.putExtra("description", state ? "online" : "offline");
		// Broadcast on every call, even when the state has not changed.
		sendBroadcast(intent);
	}

	public Line[] getLines() {
		return lines;
	}

	public Session findSessionByIndex(int index) {
		// Valid indexes run from 0 to MAX_LINES − 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return lines[index];
	}

	public Session getCurrentSession() {
		// The current line is whatever index NumpadFragment holds at the moment of the call.
		return lines[NumpadFragment._CurrentlyLine];
	}

	public boolean isConference() {
		return conference;
	}

	public void setConfrenceMode(boolean state) {
		conference = state;
	}

	public SurfaceView getRemoteSurfaceView() {
		if (remoteSurfaceView == null) {
			// Created lazily with the application context, so the same surface can be reused
			// across activities.
			remoteSurfaceView = new SurfaceView(this);
		}
		return remoteSurfaceView;
	}
}
