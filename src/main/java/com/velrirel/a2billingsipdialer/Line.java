/*
 * Adds hold and incoming-call flags to a session; reset returns a line to the state of a freshly
 * built one.
 */
package com.velrirel.a2billingsipdialer;

/**
 * One of the phone lines: a session that can also ring in or be held.
 */
public class Line extends Session {
	private boolean recvCallState = false;
	private boolean holdState = false;

	public boolean getRecvCallState() {
		return recvCallState;
	}

	public boolean getHoldState() {
		return holdState;
	}

	public void setHoldState(boolean holdState) {
		this.holdState = holdState;
	}

	/**
	 * Frees the line.
	 */
	public void reset() {
		// The id -1 matches Session's value for no call, so other code can test a freed line the
		// same way as a new one.
		setSessionId(-1);
		setSessionState(false);
		recvCallState = false;
		holdState = false;
	}
}
