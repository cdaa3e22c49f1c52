/*
 * Only dismisses the dialog; the activity passed to the constructor is ignored.
 */
package com.obvezo.wallpaper.bumblebee;

import android.content.DialogInterface;

/**
 * Closes the dialog and sets nothing.
 */
final class NoClickListener implements DialogInterface.OnClickListener {
	NoClickListener(bumblebeeActivity activity) {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
