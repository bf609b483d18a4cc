/*
 * Callbacks that CustomAlertDialog.showAlert calls with the context the dialog was built from.
 */
package com.velrirel.a2billingsipdialer;

import android.content.Context;

/**
 * Told which button of a CustomAlertDialog was pressed.
 */
public interface ClickPos {
	void clickPositive(Context context);

	void clickNegative(Context context);
}
