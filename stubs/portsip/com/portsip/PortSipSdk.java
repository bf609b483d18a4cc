/*
 * A plain stand-in for the SIP SDK's PortSipSdk class, which no registry serves. It places no
 * real calls and sends no audio: it keeps the registration and the sessions the app makes, and
 * answers each call from that state, with only the members this app calls.
 */
package com.portsip;

import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

public class PortSipSdk {
	private String user;
	private boolean registered = false;
	private long lastSessionId = 0;
	private Set<Long> sessions = new HashSet<Long>();
	private Set<Integer> audioCodecs = new HashSet<Integer>();

	public int setUser(String userName, String password, String sipServer) {
		if (userName == null || userName.length() == 0 || sipServer == null
				|| sipServer.length() == 0) {
			return -1;
		}
		user = userName;
		return 0;
	}

	/**
	 * The expires value is ignored here, while the real SDK uses it as the registration expiry.
	 */
	public int registerServer(int expires) {
		registered = user != null;
		return registered ? 0 : -1;
	}

	public int unRegisterServer() {
		registered = false;
		sessions.clear();
		return 0;
	}

	public void DeleteCallManager() {
		unRegisterServer();
		user = null;
	}

	public void clearAudioCodec() {
		audioCodecs.clear();
	}

	public int addAudioCodec(int codec) {
		audioCodecs.add(codec);
		return 0;
	}

	/**
	 * A new session id when registered with at least one codec, else -1.
	 */
	public long call(String callee, boolean sendSdp, boolean videoCall) {
		if (!registered || audioCodecs.isEmpty() || callee == null || callee.length() == 0) {
			return -1;
		}
		sessions.add(++lastSessionId);
		return lastSessionId;
	}

	private int live(long sessionId) {
		return sessions.contains(sessionId) ? 0 : -1;
	}

	public int hangUp(long sessionId) {
		return sessions.remove(sessionId) ? 0 : -1;
	}

	/**
	 * The code is ignored here, while the real SDK sends it as the SIP status of the rejection.
	 */
	public int rejectCall(long sessionId, int code) {
		return hangUp(sessionId);
	}

	public int hold(long sessionId) {
		return live(sessionId);
	}

	public int unHold(long sessionId) {
		return live(sessionId);
	}

	public int sendDtmf(long sessionId, int mode, int code, int duration, boolean playTone) {
		return live(sessionId);
	}

	public int createConference(SurfaceView view, int videoResolution, boolean displayLocalVideo) {
		return registered ? 0 : -1;
	}

	public int joinToConference(long sessionId) {
		return live(sessionId);
	}

	public int destroyConference() {
		return registered ? 0 : -1;
	}

	public int startRecord(long sessionId, String filePath, String fileName, boolean appendTimestamp,
			int audioFileFormat, int audioRecordMode, int videoFileCodec, int videoRecordMode) {
		return live(sessionId);
	}

	public int stopRecord(long sessionId) {
		return live(sessionId);
	}
}
