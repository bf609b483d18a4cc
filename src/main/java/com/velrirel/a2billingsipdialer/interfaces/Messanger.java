/*
 * SipHome implements it, returning false for types it does not handle.
 */
package com.velrirel.a2billingsipdialer.interfaces;

import android.os.Bundle;

/**
 * Passes a typed message with its data to the screen that hosts the sender.
 */
public interface Messanger {
	boolean send(int type, Bundle data);
}
