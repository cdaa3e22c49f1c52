/*
 * Update step posted by PostAndWaitRunnable. It may swap in a new bitmap, then recentres an
 * unzoomed view. It always counts down the latch so the waiting thread can continue.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class UpdateBitmapRunnable implements Runnable {

	final PostAndWaitRunnable owner;
	final Bitmap bitmap;
	final CountDownLatch latch;

	UpdateBitmapRunnable(PostAndWaitRunnable owner, Bitmap bitmap,
			CountDownLatch latch) {
		this.owner = owner;
		this.bitmap = bitmap;
		this.latch = latch;
	}

	public final void run() {
		// The swap happens only when the captured bitmap is non-null and differs from the current
		// one. The old bitmap is recycled only after the view has switched to the new one.
		if ((bitmap != owner.activity.bitmap) && (bitmap != null)) {
			owner.activity.imageView.setImageBitmapResetBase(bitmap, true);

			owner.activity.bitmap.recycle();
			owner.activity.bitmap = bitmap;
		}
		if (owner.activity.imageView.getScale() == 1.0F) {
			owner.activity.imageView.center(true, true);
		}
		// Reached on every path that does not throw, which releases PostAndWaitRunnable's await.
		latch.countDown();
	}
}
