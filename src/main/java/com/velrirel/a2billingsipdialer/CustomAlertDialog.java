/*
 * Wraps AlertDialog.Builder in one static call that builds the dialog, shows it and returns it.
 * Buttons are added only when asked for, and clicks are forwarded to an optional ClickPos.
 */
package com.velrirel.a2billingsipdialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows an alert with only the buttons asked for; a button tells clickPos when there is one.
 */
public class CustomAlertDialog {
	/**
	 * The dialog is already showing on return. When a show flag is false, the matching text is
	 * ignored. A button press also dismisses the dialog, as AlertDialog buttons do by default.
	 */
	public static AlertDialog showAlert(final Context context, Drawable icon, View view,
			String title, String message, boolean showPositive, String positiveText,
			boolean showNegative, String negativeText, boolean cancelable,
			final ClickPos clickPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null icon or view is simply left out of the dialog.
		if (icon != null) {
			builder.setIcon(icon);
		}
		if (view != null) {
			builder.setView(view);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		// When false, neither the back key nor a touch outside closes the dialog, so at least one
		// button should be shown.
		builder.setCancelable(cancelable);
		if (showPositive) {
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (clickPos != null) {
						clickPos.clickPositive(context);
					}
				}
			});
		}
		if (showNegative) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (clickPos != null) {
						clickPos.clickNegative(context);
					}
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
