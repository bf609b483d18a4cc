/*
 * Declares an activity with no members beyond the Activity defaults.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.annotation.SuppressLint;
import android.app.Activity;

@SuppressLint("ResourceAsColor")
public class OpcodeActivity extends Activity {

}
