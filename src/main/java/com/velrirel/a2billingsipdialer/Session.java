/*
 * Holds the SIP session id and a flag for whether a call is set up. Line extends it with hold and
 * incoming-call state.
 */
package com.velrirel.a2billingsipdialer;

/**
 * A SIP call session; the id is -1 while no call is placed.
 */
public class Session {
	private long sessionId = -1;
	/**
	 * Set to true by the code that places the call; hang-up code checks it before calling hangUp.
	 */
	private boolean sessionState = false;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public boolean getSessionState() {
		return sessionState;
	}

	public void setSessionState(boolean sessionState) {
		this.sessionState = sessionState;
	}
}
