/*
 * Runs off the handler's thread and hands a bitmap update to the handler. It blocks on a one-count
 * latch until that update finishes, then calls the activity's onBitmapReady.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class PostAndWaitRunnable implements Runnable {
	final CropImage activity;

	PostAndWaitRunnable(CropImage cropImage) {
		this.activity = cropImage;
	}

	public final void run() {
		CountDownLatch latch = new CountDownLatch(1);
		// The bitmap is captured now. UpdateBitmapRunnable later compares it with whatever the
		// activity holds when the update runs.
		Bitmap b = activity.bitmap;
		activity.handler.post(new UpdateBitmapRunnable(this, b, latch));
		try {
			// This must not run on the handler's own thread; that thread would block here and
			// never run the posted update that releases the latch.
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		activity.onBitmapReady.run();
	}
}
