/*
 * Advances the shared static index modulo the wallpaper count, so index 2 of 3 wraps to 0, then
 * shows that image sliding in from the right and restarts the idle timer.
 */
package com.obvezo.wallpaper.bumblebee;

import android.view.View;

/**
 * Shows the following wallpaper, or the first after the last, sliding in from the right.
 */
final class NextClickListener implements View.OnClickListener {
	final bumblebeeActivity activity;

	NextClickListener(bumblebeeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		bumblebeeActivity.currentIndex = (bumblebeeActivity.currentIndex + 1)
				% bumblebeeActivity.resourceIds.length;
		activity.showImage(bumblebeeActivity.currentIndex);
		activity.slideInFromRight(activity.imageView);
		activity.resetTimer();
	}
}
