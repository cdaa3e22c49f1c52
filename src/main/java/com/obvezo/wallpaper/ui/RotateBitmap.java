/*
 * Wraps one bitmap, fixed when built, which ImageViewTouchBase reads back through getBitmap.
 */
package com.obvezo.wallpaper.ui;

import android.graphics.Bitmap;

/**
 * The bitmap that an ImageViewTouchBase shows. It may be null, for an empty view.
 */
public class RotateBitmap {
	private final Bitmap bitmap;

	public RotateBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
