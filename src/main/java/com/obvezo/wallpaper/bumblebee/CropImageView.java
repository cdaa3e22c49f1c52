/*
 * Keeps a list of crop boxes whose matrices follow the image matrix, and draws them after the
 * bitmap. On a touch down each box in list order is asked for a hit, and only the first box hit is
 * acted on. Each later move feeds that box the screen delta since the previous event, and any
 * other action ends the drag.
 */
package com.obvezo.wallpaper.bumblebee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvezo.wallpaper.ui.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * CropImage's image view. It draws the crop boxes over the image, moves or resizes the focused box
 * under a drag and, while CropImage waits for a face to be picked, picks the box that is tapped.
 */
public class CropImageView extends ImageViewTouchBase {
	/**
	 * CropImage clears this list when it saves, so the old box is not drawn over the cropped
	 * result.
	 */
	final ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();
	private HighlightView motionHighlight;
	private int motionEdge;
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The box takes the image matrix in force now, which may be newer than the one it was set up with. */
	void add(HighlightView highlight) {
		highlightViews.add(highlight);
		highlight.matrix.set(getImageMatrix());
		highlight.invalidate();
	}

	@Override
	public void clear() {
		// Emptied before the base class drops the bitmap, because the matrix update that follows
		// would otherwise remap the boxes.
		highlightViews.clear();
		super.clear();
	}

	/** The boxes follow the image wherever the matrix puts it. */
	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		for (HighlightView highlight : highlightViews) {
			highlight.matrix.set(matrix);
			highlight.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView highlight : highlightViews) {
			highlight.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Works only inside a CropImage; any other context makes this cast throw.
		CropImage cropImage = (CropImage) getContext();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (HighlightView highlight : highlightViews) {
				int edge = highlight.getHit(event.getX(), event.getY());
				if (edge == HighlightView.GROW_NONE) {
					continue;
				}
				if (cropImage.waitingToPickFace) {
					for (HighlightView other : highlightViews) {
						other.setFocus(other == highlight);
					}
					cropImage.cropHighlight = highlight;
					cropImage.waitingToPickFace = false;
				} else if (highlight.hasFocus()) {
					motionHighlight = highlight;
					motionEdge = edge;
					lastX = event.getX();
					lastY = event.getY();
				}
				// The first box hit ends the search even if it is unfocused and nothing happens,
				// so a box behind it is never tried.
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionHighlight != null) {
				motionHighlight.handleMotion(motionEdge, event.getX() - lastX,
						event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		default:
			motionHighlight = null;
		}
		invalidate();
		return true;
	}
}
