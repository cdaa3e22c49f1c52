/*
 * Small UI-side task that empties the crop view and then frees the bitmap's pixel memory.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Bitmap;

final class ClearAndRecycleRunnable implements Runnable {
	final Bitmap bitmap;
	final CropImage cropImage;

	ClearAndRecycleRunnable(CropImage cropImage, Bitmap b) {
		this.cropImage = cropImage;
		this.bitmap = b;
	}

	public final void run() {
		// The view is cleared first; once recycle runs below, the bitmap can no longer be drawn or
		// read.
		cropImage.imageView.clear();
		bitmap.recycle();
	}
}
