/*
 * Opens the cropper as the browser's menu item 0 would, by building CropImage from the intent that
 * item started, and waits for the box to be placed. Drags are replayed as down, move and up events
 * at bitmap points that the image matrix maps to the screen. Results are checked through the box's
 * bitmap rectangle and the stored wallpaper's pixels.
 */
package com.obvezo.wallpaper.bumblebee;

import static com.obvezo.wallpaper.bumblebee.BrowserTest.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
	private CropImage cropImage;

	/** Menu item 0 on the first wallpaper, then the cropper on the intent that it starts. */
	@Before
	public void openCropper() throws InterruptedException {
		bumblebeeActivity.currentIndex = 0;
		bumblebeeActivity activity = Robolectric.setupActivity(bumblebeeActivity.class);
		shadowOf(activity).clickMenuItem(0);
		cropImage = Robolectric.buildActivity(CropImage.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> cropImage.cropHighlight != null);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so posted
		// runnables run; the final assert fails on a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private Rect box() {
		return cropImage.cropHighlight.getCropRect();
	}

	/** Drags on the crop view from the given point of the bitmap by dx, dy screen pixels. */
	private void drag(float x, float y, float dx, float dy) {
		float[] p = { x, y };
		cropImage.imageView.getImageMatrix().mapPoints(p);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// The down lands on the point itself, and the move and up land at the point plus the
			// delta.
			float moved = action == MotionEvent.ACTION_DOWN ? 0 : 1;
			cropImage.imageView.dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, p[0] + moved * dx, p[1] + moved * dy, 0));
		}
	}

	@Test
	public void saveSetsTheDraggedRegionAtTheOutputSize() throws InterruptedException {
		// 4/5 of the shorter side, at the 320:470 screen's ratio, centred on the 480x800 image
		assertEquals(new Rect(109, 208, 370, 592), box());
		// Starting at the box's centre this is a MOVE, and at scale 0.5875 the 100 screen pixels
		// carry the box up about 170 bitmap pixels.
		drag(240, 400, 0, -100);
		Rect r = box();
		assertTrue(r.top < 208);
		assertEquals(new Rect(109, r.top, 370, r.top + 384), r);
		cropImage.findViewById(R.id.save).performClick();
		waitFor(() -> cropImage.isFinishing() && wallpaper() != null);
		Bitmap set = wallpaper();
		assertEquals(320, set.getWidth());
		assertEquals(470, set.getHeight());
		// Rows a tenth in from the box's top and bottom must differ, so a shifted or flipped crop
		// would be caught.
		int top = cropImage.bitmap.getPixel(r.centerX(), r.top + r.height() / 10);
		int bottom = cropImage.bitmap.getPixel(r.centerX(), r.bottom - r.height() / 10);
		assertNotEquals(top, bottom);
		// Rows 47 and 423 lie a tenth in from the top and bottom of the 470-high wallpaper.
		assertEquals(top, set.getPixel(160, 47));
		assertEquals(bottom, set.getPixel(160, 423));
	}

	@Test
	public void discardClosesAndSetsNothing() {
		cropImage.findViewById(R.id.discard).performClick();
		assertTrue(cropImage.isFinishing());
		assertNull(wallpaper());
	}

	@Test
	public void boxStaysInsideTheImageAndAtItsRatio() {
		// A far drag from the centre slides the box until moveBy stops it at the top-left corner,
		// at the same 261x384 size.
		drag(240, 400, -1000, -1000);
		assertEquals(new Rect(0, 0, 261, 384), box());
		// Grown from the right edge until the image's width holds it back
		drag(261, 192, 1000, 0);
		assertEquals(new Rect(0, 0, 480, 706), box());
	}

	@Test
	public void whileWaitingToPickAFaceATapPicksTheBox() {
		HighlightView face = new HighlightView(cropImage.imageView);
		face.setup(cropImage.imageView.getImageMatrix(), new Rect(0, 0, 480, 800),
				new RectF(0, 0, 100, 100), cropImage.cropStyle, true);
		cropImage.imageView.add(face);
		cropImage.waitingToPickFace = true;
		drag(50, 50, 0, 0);
		assertEquals(face, cropImage.cropHighlight);
		assertTrue(face.hasFocus() && !cropImage.waitingToPickFace);
	}
}
