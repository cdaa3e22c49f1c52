/*
 * Finds faces in the crop activity's bitmap and hands the result to the handler. The task reads
 * the view's current matrix and scales a copy of the bitmap down to at most 256 pixels wide. It
 * runs the detector when face detection is enabled, then posts a FaceSetupRunnable. That task
 * reads faces, faceCount, scale and imageMatrix from this object.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

final class FaceDetectRunnable implements Runnable {
    /**
     * Holds up to three results, because the detector is created with this array's length as its
     * face limit.
     */
    FaceDetector.Face[] faces;
    int faceCount;
    /**
     * Starts as the downscale factor and is inverted after the copy, so that it maps detector
     * coordinates back to full-size bitmap pixels.
     */
    float scale;
    Matrix imageMatrix;
    final CropImage cropImage;

    FaceDetectRunnable(CropImage cropImage) {
        this.cropImage = cropImage;
        this.scale = 1.0F;
        this.faces = new FaceDetector.Face[3];
    }

    public final void run() {
        this.imageMatrix = this.cropImage.imageView.getImageMatrix();
        Bitmap faceBitmap = null;
        if (this.cropImage.bitmap == null) {
            faceBitmap = null;
        } else {
            // Downscale to at most 256 pixels wide for face detection
            if (this.cropImage.bitmap.getWidth() > 256.0F) {
                // Example: a bitmap 1024 wide gives 256/1024 = 0.25, so the copy is 256 wide. A
                // bitmap 256 wide or narrower keeps 1.0.
                this.scale = (256.0F / this.cropImage.bitmap.getWidth());
            }
            Matrix matrix = new Matrix();
            matrix.setScale(this.scale, this.scale);
            faceBitmap = Bitmap.createBitmap(
                    this.cropImage.bitmap,
                    0,
                    0,
                    this.cropImage.bitmap.getWidth(),
                    this.cropImage.bitmap.getHeight(),
                    matrix, true);
        }

        // 0.25 becomes 4. With no bitmap, or no downscale, it stays at 1.
        this.scale = (1.0F / this.scale);
        if ((faceBitmap != null) && (this.cropImage.doFaceDetection)) {
            FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), this.faces.length);
            this.faceCount = detector.findFaces(faceBitmap, this.faces);
        }

        // createBitmap may return the source itself when no scaling applies, so only a separate
        // copy is recycled.
        if ((faceBitmap != null) && (faceBitmap != this.cropImage.bitmap)) {
            faceBitmap.recycle();
        }
        // The setup step runs on the handler's thread, after detection has filled the fields.
        this.cropImage.handler.post(new FaceSetupRunnable(this));
    }
}
