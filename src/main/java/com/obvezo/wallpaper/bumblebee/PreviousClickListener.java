/*
 * Steps the shared static index back one, and adding count before the modulo keeps it from going
 * negative: 0 becomes (0 - 1 + 3) % 3 = 2.
 */
package com.obvezo.wallpaper.bumblebee;

import android.view.View;

/**
 * Shows the wallpaper before, or the last before the first, sliding in from the left.
 */
final class PreviousClickListener implements View.OnClickListener {
	final bumblebeeActivity activity;

	PreviousClickListener(bumblebeeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		int count = bumblebeeActivity.resourceIds.length;
		bumblebeeActivity.currentIndex = (bumblebeeActivity.currentIndex - 1 + count)
				% count;
		activity.showImage(bumblebeeActivity.currentIndex);
		activity.slideInFromLeft(activity.imageView);
		activity.resetTimer();
	}
}
