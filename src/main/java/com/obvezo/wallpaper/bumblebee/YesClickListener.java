/*
 * Passes the dialog's positive answer on to the activity's setAsWallpaper; dialog and which are
 * not read.
 */
package com.obvezo.wallpaper.bumblebee;

import android.content.DialogInterface;

/**
 * Sets the shown image as wallpaper without cropping.
 */
final class YesClickListener implements DialogInterface.OnClickListener {
	final bumblebeeActivity activity;

	YesClickListener(bumblebeeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.setAsWallpaper();
	}
}
