/*
 * Holds a crop box in bitmap pixels and keeps its screen rectangle, drawRect, in step through
 * invalidate, which the owning view calls when the image matrix changes. getHit classifies a touch
 * against drawRect. handleMotion then turns the screen delta into bitmap pixels and either slides
 * the box or grows it about its centre, and both paths end in moveBy's clamp back inside
 * imageRect.
 */
package com.obvezo.wallpaper.bumblebee;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A rectangular crop box. cropRect is in bitmap pixels, and the view's image matrix maps it to
 * drawRect on the screen. The box stays inside the image and, when asked, at its starting aspect
 * ratio.
 */
class HighlightView {
	/**
	 * Edge values are bits, so a corner hit combines two, for example GROW_LEFT_EDGE |
	 * GROW_TOP_EDGE = 5; MOVE is never combined.
	 */
	static final int GROW_NONE = 0;
	static final int GROW_LEFT_EDGE = 1;
	static final int GROW_RIGHT_EDGE = 2;
	static final int GROW_TOP_EDGE = 4;
	static final int GROW_BOTTOM_EDGE = 8;
	static final int MOVE = 16;
	/**
	 * HIT_SLOP is in screen pixels because getHit compares it with drawRect; MIN_SIZE is in bitmap
	 * pixels because growBy compares it with cropRect.
	 */
	private static final float HIT_SLOP = 20F;
	private static final float MIN_SIZE = 25F;

	final View view;
	final Matrix matrix = new Matrix();
	private RectF imageRect;
	private RectF cropRect;
	private final RectF drawRect = new RectF();
	private boolean maintainAspectRatio;
	private float aspectRatio;
	private boolean focused;
	private final Paint paint = new Paint();

	HighlightView(View view) {
		this.view = view;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3F);
	}

	/** The rectangle is the only crop style, so cropStyle changes nothing. */
	void setup(Matrix m, Rect imageRect, RectF cropRect, int cropStyle,
			boolean maintainAspectRatio) {
		this.matrix.set(m);
		this.imageRect = new RectF(imageRect);
		// The caller's RectF is kept, not copied, so later moves also change the caller's object.
		this.cropRect = cropRect;
		this.maintainAspectRatio = maintainAspectRatio;
		this.aspectRatio = cropRect.width() / cropRect.height();
		invalidate();
	}

	void setFocus(boolean focused) {
		this.focused = focused;
	}

	boolean hasFocus() {
		return focused;
	}

	Rect getCropRect() {
		// The casts truncate toward zero, so an edge at 109.6 becomes 109.
		return new Rect((int) cropRect.left, (int) cropRect.top,
				(int) cropRect.right, (int) cropRect.bottom);
	}

	/** Maps the box to the screen again, after it or the image matrix has changed. */
	void invalidate() {
		matrix.mapRect(drawRect, cropRect);
		view.invalidate();
	}

	void draw(Canvas canvas) {
		paint.setColor(focused ? Color.rgb(255, 140, 0) : Color.LTGRAY);
		canvas.drawRect(drawRect, paint);
	}

	/** Which edges of the box a touch at screen point x, y takes, MOVE inside it. */
	int getHit(float x, float y) {
		RectF r = drawRect;
		if (x < r.left - HIT_SLOP || x > r.right + HIT_SLOP
				|| y < r.top - HIT_SLOP || y > r.bottom + HIT_SLOP) {
			return GROW_NONE;
		}
		int edge = GROW_NONE;
		if (Math.abs(x - r.left) < HIT_SLOP) {
			edge |= GROW_LEFT_EDGE;
		} else if (Math.abs(x - r.right) < HIT_SLOP) {
			edge |= GROW_RIGHT_EDGE;
		}
		if (Math.abs(y - r.top) < HIT_SLOP) {
			edge |= GROW_TOP_EDGE;
		} else if (Math.abs(y - r.bottom) < HIT_SLOP) {
			edge |= GROW_BOTTOM_EDGE;
		}
		// A point within the slop of an edge counts as that edge even inside the box; only the
		// rest of the inside moves it.
		if (edge == GROW_NONE && r.contains(x, y)) {
			return MOVE;
		}
		return edge;
	}

	/** Moves the box, or drags the given edges, by dx, dy screen pixels. */
	void handleMotion(int edge, float dx, float dy) {
		// Converts the screen delta to bitmap pixels: a 261-pixel box drawn 153 pixels wide turns
		// a 10-pixel drag into about 17.
		dx *= cropRect.width() / drawRect.width();
		dy *= cropRect.height() / drawRect.height();
		if (edge == MOVE) {
			moveBy(dx, dy);
			return;
		}
		if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
			dx = 0;
		}
		if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
			dy = 0;
		}
		// Dragging the left or top edge outwards is a negative delta that grows the box
		growBy((edge & GROW_LEFT_EDGE) != 0 ? -dx : dx,
				(edge & GROW_TOP_EDGE) != 0 ? -dy : dy);
	}

	private void moveBy(float dx, float dy) {
		cropRect.offset(dx, dy);
		// Pushes the box back in from the left and top borders, then from the right and bottom;
		// growBy caps the size at the image's.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
				Math.max(0, imageRect.top - cropRect.top));
		cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
				Math.min(0, imageRect.bottom - cropRect.bottom));
		invalidate();
	}

	/** Grows each side by dx, dy around the centre, no larger than the image. */
	private void growBy(float dx, float dy) {
		if (maintainAspectRatio) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else {
				dx = dy * aspectRatio;
			}
		}
		float width = Math.min(cropRect.width() + 2 * dx, imageRect.width());
		float height = Math.min(cropRect.height() + 2 * dy, imageRect.height());
		if (maintainAspectRatio) {
			// The side that the image held back sets the other
			if (width / height > aspectRatio) {
				width = height * aspectRatio;
			} else {
				height = width / aspectRatio;
			}
		}
		// A change that would go below MIN_SIZE is dropped whole rather than clamped, so the box
		// keeps its size.
		if (width < MIN_SIZE || height < MIN_SIZE) {
			return;
		}
		float centerX = cropRect.centerX();
		float centerY = cropRect.centerY();
		cropRect.set(centerX - width / 2, centerY - height / 2,
				centerX + width / 2, centerY + height / 2);
		// Growing about the centre can push the box past an image border, and this call only
		// clamps it back.
		moveBy(0, 0);
	}
}
