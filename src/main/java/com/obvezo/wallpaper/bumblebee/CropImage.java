/*
 * Decodes the drawable named by the resid extra, downsampled toward outputX by outputY and in
 * RGB_565, and shows it in a CropImageView whose touch handling reads and writes this activity's
 * cropHighlight and waitingToPickFace. Save does nothing until a box sits in cropHighlight. It
 * then draws the box's bitmap-pixel rectangle into a new bitmap, shows that bitmap, and hands it
 * to a worker thread. That thread sets the wallpaper if asked, posts cleanup to the main handler
 * and finishes.
 */
package com.obvezo.wallpaper.bumblebee;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the drawable given as the extra resid. A box is placed over the image (see
 * FaceSetupRunnable); Save cuts it out, scaled to outputX x outputY where scale asks for it, and
 * sets it as wallpaper where setWallpaper asks for it. Discard closes without setting anything.
 */
public class CropImage extends Activity {
	/**
	 * Bound to the main looper, so runnables that processBitmap posts from the save thread run on
	 * the UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	CropImageView imageView;
	Bitmap bitmap;
	HighlightView cropHighlight;
	boolean waitingToPickFace;
	boolean doFaceDetection;
	/** 0, the rectangle, which is the only crop style. */
	int cropStyle;
	int aspectX;
	int aspectY;
	private int outputX;
	private int outputY;
	private boolean scale;
	private boolean setWallpaper;
	final Runnable onBitmapReady = new FaceDetectRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		imageView = (CropImageView) findViewById(R.id.image);

		// Missing keys read as 0 or false; with scale set, outputX and outputY must be positive,
		// since a bitmap cannot have a zero size.
		Bundle extras = getIntent().getExtras();
		aspectX = extras.getInt("aspectX");
		aspectY = extras.getInt("aspectY");
		outputX = extras.getInt("outputX");
		outputY = extras.getInt("outputY");
		scale = extras.getBoolean("scale");
		setWallpaper = extras.getBoolean("setWallpaper");
		doFaceDetection = !extras.getBoolean("noFaceDetection");

		int resId = extras.getInt("resid");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This pass only fills in the size in opt and returns no bitmap.
		opt.inJustDecodeBounds = true;
		InputStream in = getResources().openRawResource(resId);
		BitmapFactory.decodeStream(in, null, opt);
		opt.inSampleSize = bumblebeeActivity.calculateSampleSize(opt.outWidth,
				opt.outHeight, outputX, outputY);
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// The bounds pass has already read the first stream, so the pixels come from a fresh one.
		InputStream again = getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(again, null, opt);
		try {
			in.close();
			again.close();
		} catch (IOException e) {
			Log.e("CropImage", "Close failed", e);
		}
		if (bitmap == null) {
			finish();
			return;
		}
		imageView.setImageBitmapResetBase(bitmap, true);

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		// PostAndWaitRunnable waits on this thread for the handler, then runs onBitmapReady
		new Thread(new PostAndWaitRunnable(this)).start();
	}

	private void onSaveClicked() {
		if (cropHighlight == null) {
			return;
		}
		Rect r = cropHighlight.getCropRect();
		// Cleared at once, so a second tap on Save does nothing while this crop is being set.
		cropHighlight = null;
		// With scale on, the rectangle is stretched to the output size: a 261x384 box saved at
		// 320x470 is enlarged about 1.23 times on each axis.
		int width = scale ? outputX : r.width();
		int height = scale ? outputY : r.height();
		Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		new Canvas(croppedImage).drawBitmap(bitmap, r, new Rect(0, 0, width, height), null);

		imageView.highlightViews.clear();
		imageView.setImageBitmapResetBase(croppedImage, true);
		new Thread(new SetBitmapRunnable(this, croppedImage)).start();
	}

	/** Runs off the main thread, as setting the wallpaper may take a while. */
	void processBitmap(Bitmap croppedImage) {
		if (setWallpaper) {
			try {
				setWallpaper(croppedImage);
			} catch (IOException e) {
				Log.e("CropImage", "Set wallpaper failed", e);
			}
		}
		handler.post(new ClearAndRecycleRunnable(this, croppedImage));
		finish();
	}
}
