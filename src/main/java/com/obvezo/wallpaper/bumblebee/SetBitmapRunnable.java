/*
 * Forwards a bitmap to the crop activity's processBitmap, for use as a posted task.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Bitmap;

final class SetBitmapRunnable implements Runnable {
	final Bitmap bitmap;
	final CropImage cropImage;

	SetBitmapRunnable(CropImage cropImage, Bitmap b) {
		this.cropImage = cropImage;
		this.bitmap = b;
	}

	public final void run() {
		this.cropImage.processBitmap(bitmap);
	}
}
