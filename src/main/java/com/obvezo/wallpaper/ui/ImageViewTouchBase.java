/*
 * Shows one bitmap through the product of two matrices: a fit matrix, rebuilt by updateMatrix from
 * the bitmap and view sizes after every bitmap change and layout, and a supplementary matrix that
 * only reset and center alter. updateMatrix always ends in setImageMatrix, which a subclass can
 * override to follow the image.
 */
package com.obvezo.wallpaper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view and centred. baseMatrix does the fit, and suppMatrix holds
 * what is put on top of it; the image matrix is their product. A bitmap given before layout is
 * fitted once the view has its size.
 */
public class ImageViewTouchBase extends ImageView {
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private RotateBitmap bitmapDisplayed = new RotateBitmap(null);

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix
		// instead of fitting the image itself.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMatrix();
	}

	public Bitmap getImageBitmap() {
		return bitmapDisplayed.getBitmap();
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
	}

	public void setImageRotateBitmapResetBase(RotateBitmap bitmap,
			boolean resetSupp) {
		bitmapDisplayed = bitmap;
		setImageBitmap(bitmap.getBitmap());
		if (resetSupp) {
			suppMatrix.reset();
		}
		updateMatrix();
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/** Empties the view and recycles the bitmap that it showed. */
	public void releaseResource() {
		// Read before clear, which replaces the shown bitmap with null.
		Bitmap bitmap = getImageBitmap();
		clear();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/** The zoom on top of the fit, 1 when unzoomed. */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Only the x scale is read, so a non-uniform zoom reports its horizontal factor.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the image so that, on each asked axis, it is centred where it is smaller than the view
	 * and leaves no gap at the edges where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = getImageBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = horizontal ? centerDelta(rect.left, rect.width(), getWidth()) : 0;
		float deltaY = vertical ? centerDelta(rect.top, rect.height(), getHeight()) : 0;
		suppMatrix.postTranslate(deltaX, deltaY);
		updateMatrix();
	}

	private static float centerDelta(float start, float size, int viewSize) {
		if (size < viewSize) {
			// For an image smaller than the view, a 300-wide image at x 50 in a 480 view moves by
			// 90 - 50 = 40. For a larger one, a 600-wide image at -200 ends at 400, so it moves
			// right by the 80-pixel gap.
			return (viewSize - size) / 2 - start;
		}
		return Math.max(0, viewSize - (start + size)) - Math.max(0, start);
	}

	private Matrix getImageViewMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(suppMatrix);
		return matrix;
	}

	private void updateMatrix() {
		Bitmap bitmap = getImageBitmap();
		baseMatrix.reset();
		// With no bitmap or no view size yet, the fit stays the identity until onLayout calls this
		// again.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			// A 480x800 bitmap in a 320x470 view takes min(0.667, 0.5875) = 0.5875, giving 282x470
			// centred 19 pixels in from each side.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(),
					(float) getHeight() / bitmap.getHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
					(getHeight() - bitmap.getHeight() * scale) / 2);
		}
		setImageMatrix(getImageViewMatrix());
	}
}
