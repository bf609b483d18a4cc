/*
 * Single-method callback that receives the number as a string.
 */
package com.velrirel.a2billingsipdialer.util;

/**
 * Takes a number to show on the dial pad.
 */
public interface DailPadNumber {
	void dialPadNumber(String number);
}
