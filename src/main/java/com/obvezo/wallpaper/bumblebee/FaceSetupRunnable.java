/*
 * Turns the face results into crop highlights on the image view. Each detected face gets a square
 * centred on the point between the eyes, scaled back to bitmap pixels and shrunk to fit. With no
 * faces, one centred rectangle is used instead. When the view then holds exactly one highlight,
 * that highlight is focused as the crop. When more than one face was found, the user is prompted
 * to pick a face.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.widget.Toast;

final class FaceSetupRunnable implements Runnable {
	final FaceDetectRunnable detectTask;

	FaceSetupRunnable(FaceDetectRunnable ownerTask) {
		this.detectTask = ownerTask;
	}

	public final void run() {
		// More than one face means no crop is preselected, and a tap must choose one.
		this.detectTask.cropImage.waitingToPickFace = (this.detectTask.faceCount > 1);
		if (this.detectTask.faceCount > 0) {
			for (int i = 0; i < this.detectTask.faceCount; i++) {
				FaceDetectRunnable task = this.detectTask;
				FaceDetector.Face face = this.detectTask.faces[i];
				PointF midPoint = new PointF();
				// Example: an eye distance of 20 in the 256-wide copy with scale 4 gives 80, then
				// a radius of 160. The face square is 320 pixels on each side.
				int radius = (int) (face.eyesDistance() * task.scale) * 2;
				face.getMidPoint(midPoint);
				midPoint.x *= task.scale;
				midPoint.y *= task.scale;
				int centerX = (int) midPoint.x;
				int centerY = (int) midPoint.y;
				HighlightView highlight = new HighlightView(task.cropImage.imageView);
				int width = task.cropImage.bitmap.getWidth();
				int height = task.cropImage.bitmap.getHeight();
				Rect imageRect = new Rect(0, 0, width, height);
				RectF faceRect = new RectF(centerX, centerY, centerX, centerY);
				// Turns the point rectangle into a square with sides of twice the radius around
				// the face centre.
				faceRect.inset(-radius, -radius);
				// Shrink the face rectangle until it fits inside the image
				if (faceRect.left < 0.0F) {
					// The inset is applied to both sides, so the square stays centred as it
					// shrinks. For example, left = -30 moves left to 0 and right in by 30.
					faceRect.inset(-faceRect.left, -faceRect.left);
				}
				if (faceRect.top < 0.0F) {
					faceRect.inset(-faceRect.top, -faceRect.top);
				}
				if (faceRect.right > imageRect.right) {
					faceRect.inset(faceRect.right - imageRect.right,
							faceRect.right - imageRect.right);
				}
				if (faceRect.bottom > imageRect.bottom) {
					faceRect.inset(faceRect.bottom - imageRect.bottom,
							faceRect.bottom - imageRect.bottom);
				}
				// The last argument locks the highlight's aspect only when the caller gave both
				// aspect values.
				highlight.setup(
						task.imageMatrix,
						imageRect,
						faceRect,
						task.cropImage.cropStyle,
						(task.cropImage.aspectX != 0)
								&& (task.cropImage.aspectY != 0));
				task.cropImage.imageView.add(highlight);
			}
		} else {
			// No faces: a centered crop of 4/5 of the shorter side, honoring the aspect ratio
			FaceDetectRunnable task = this.detectTask;
			HighlightView highlight = new HighlightView(task.cropImage.imageView);
			int width = task.cropImage.bitmap.getWidth();
			int height = task.cropImage.bitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);
			// Example: a 1000x600 image gives 600*4/5 = 480. With aspect 16:9 the crop is 480 wide
			// and 480*9/16 = 270 high.
			int cropSize = Math.min(width, height) * 4 / 5;
			int cropWidth;
			int cropHeight;
			if ((task.cropImage.aspectX != 0) && (task.cropImage.aspectY != 0)) {
				if (task.cropImage.aspectX > task.cropImage.aspectY) {
					cropWidth = cropSize;
					cropHeight = cropSize * task.cropImage.aspectY / task.cropImage.aspectX;
				} else {
					cropWidth = cropSize * task.cropImage.aspectX / task.cropImage.aspectY;
					cropHeight = cropSize;
				}
			} else {
				cropWidth = cropSize;
				cropHeight = cropSize;
			}

			// The crop is centred. In the example above, left = (1000-480)/2 = 260 and top =
			// (600-270)/2 = 165.
			int left = (width - cropWidth) / 2;
			int top = (height - cropHeight) / 2;
			RectF cropRect = new RectF(left, top, left + cropWidth, top
					+ cropHeight);
			highlight.setup(
					task.imageMatrix,
					imageRect,
					cropRect,
					task.cropImage.cropStyle,
					(task.cropImage.aspectX != 0)
							&& (task.cropImage.aspectY != 0));
			task.cropImage.imageView.add(highlight);
		}

		this.detectTask.cropImage.imageView.invalidate();
		// This counts every highlight in the view. Focus is set only when exactly one exists, so
		// with several faces none is focused until the user taps.
		if (this.detectTask.cropImage.imageView.highlightViews.size() == 1) {
			this.detectTask.cropImage.cropHighlight = this.detectTask.cropImage.imageView.highlightViews
					.get(0);
			this.detectTask.cropImage.cropHighlight.setFocus(true);
		}

		if (this.detectTask.faceCount > 1)
			Toast.makeText(this.detectTask.cropImage,
					"Tap a face to begin.", Toast.LENGTH_SHORT).show();
	}
}
