/*
 * Full-screen wallpaper gallery over the app's own drawables. onCreate collects the drawable IDs
 * by reflection, builds the ad banner and the wake lock, and shows the image at the static index.
 * The option menu can hand the image to CropImage, sized to the wallpaper's desired dimensions,
 * and falls back to setAsWallpaper if that launch fails. Other menu entries open the store. The
 * wake lock is held from onResume to onPause, and the image is freed in onStop and reloaded in
 * onRestart.
 */
package com.obvezo.wallpaper.bumblebee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airpush.android.Airpush;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obvezo.wallpaper.ui.ImageViewTouchBase;
import com.obvezo.wallpaper.ui.RotateBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class bumblebeeActivity extends Activity implements AdListener {

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private Button prevButton = null;
	private Button nextButton = null;
	private TextView positionText = null;
	/**
	 * Static, so the position and ID list outlive this activity instance and are shared by every
	 * instance.
	 */
	static int currentIndex = 0;
	static int[] resourceIds = null;
	ImageViewTouchBase imageView = null;
	private int screenWidth;
	private int screenHeight;
	/**
	 * resetTimer acts only when this timer has been set.
	 */
	CountDownTimer idleTimer = null;
	private Display display;
	private AdView adView;
	private LinearLayout adContainer = null;
	Animation slideAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wallpaper drawables are named 'm' followed by three characters
		Field[] fields = R.drawable.class.getFields();
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < fields.length; i++) {
			String name = fields[i].getName();
			boolean add = name.charAt(0) == 'm' && name.length() == 4;
			if (add) {
				try {
					// getInt(null) reads the static field's value, which is the resource ID.
					// Class.getFields returns fields in no particular order, so the gallery order
					// is not guaranteed to follow the names.
					indexes.add(fields[i].getInt(null));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		resourceIds = new int[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
		    resourceIds[i] = indexes.get(i).intValue();
		}

        new Airpush(getApplicationContext(), "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY", false, true, true);

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		this.adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		this.adContainer = (LinearLayout) findViewById(R.id.adContainer);
		this.adContainer.addView(adView);
		AdRequest request = new AdRequest();
		request.setTesting(false);
		this.adView.loadAd(request);
		this.adView.setAdListener(this);
		// The banner stays hidden until onReceiveAd reports an ad; a failed load hides it again.
		this.adContainer.setVisibility(View.GONE);

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// These sizes are the fallback when the system reports no desired wallpaper size.
		screenHeight = display.getHeight();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while the gallery is in the foreground. onResume
		// acquires it and onPause releases it, so the calls stay balanced.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My WakeLock");
		prevButton = (Button) findViewById(R.id.prev_button);
		nextButton = (Button) findViewById(R.id.next_button);
		imageView = (ImageViewTouchBase) findViewById(R.id.image);
		positionText = (TextView) findViewById(R.id.position);

		showImage(currentIndex);

		prevButton.setOnClickListener(new PreviousClickListener(this));

		nextButton.setOnClickListener(new NextClickListener(this));
	}

	void resetTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			// Cancelling and then starting restarts the countdown from its full length.
			idleTimer.start();
		}
	}

	void slideInFromLeft(ImageView view) {
		// The image moves from one view-width left of its place back to its place, over half a
		// second.
		slideAnimation = new TranslateAnimation(-view.getWidth(), 0.0F, 0.0F,
				0.0F);
		slideAnimation.setDuration(500L);
		view.startAnimation(slideAnimation);
	}

	void slideInFromRight(ImageView view) {
		// Mirror of slideInFromLeft: the image enters from one view-width to the right.
		slideAnimation = new TranslateAnimation(view.getWidth(), 0.0F, 0.0F,
				0.0F);
		slideAnimation.setDuration(500L);
		view.startAnimation(slideAnimation);
	}

	final void showImage(int showIndex) {
		// Any failure, such as an out-of-range index or an empty ID list, is only logged. The view
		// keeps its previous image.
		try {
			positionText.setText(currentIndex + 1 + " / "
					+ resourceIds.length);
			Bitmap bitmap;
			bitmap = readBitMap(resourceIds[showIndex]);
			imageView.setImageRotateBitmapResetBase(new RotateBitmap(bitmap),
					true);
		} catch (Exception e) {
			Log.w("bumblebeeActivity", e.toString());
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs 0 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.set_as);
		menu.add(0, 1, 1, R.string.crop_menu);
		menu.add(0, 2, 2, R.string.menu_rate);
		menu.add(0, 3, 3, R.string.more_apps);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			// A non-positive desired size means the launcher gave none, so the screen size is
			// used.
			int wallpaperX = this.getWallpaperDesiredMinimumWidth();
			if (wallpaperX <= 0)
				wallpaperX = screenWidth;
			int wallpaperY = this.getWallpaperDesiredMinimumHeight();
			if (wallpaperY <= 0)
				wallpaperY = screenHeight;

			int flag = 0;
			Intent intent = new Intent(this, CropImage.class);
			intent.setType("image/*");
			intent.putExtra("resid", resourceIds[currentIndex]);
			intent.putExtra("outputX", wallpaperX);
			intent.putExtra("outputY", wallpaperY);
			// The aspect is the output size itself, so the crop box has exactly the wallpaper's
			// proportions. For example, 960x800 gives 960:800.
			intent.putExtra("aspectX", wallpaperX);
			intent.putExtra("aspectY", wallpaperY);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("setWallpaper", true);
			try {
				startActivity(intent);
				flag = 1;
			} catch (ActivityNotFoundException e) {
				Log.e("Wallpaper", "Launch corper fail");
			} catch (Exception e) {
				Log.e("Wallpaper", "Launch corper exception");
			}

			// flag stays 0 only if the crop activity could not be started. The image is then set
			// without cropping.
			if (flag == 0) {
				setAsWallpaper();
			}
			break;
		}
		case 1: {
			// The two click listeners carry out the answer; this case only shows the question.
			new AlertDialog.Builder(this)
					.setMessage(
							"For better display, Crop To Wallpaper is recommended. Set As Wallpaper Anyway?")
					.setPositiveButton("Yes",
							new YesClickListener(this))
					.setNegativeButton("No",
							new NoClickListener(this)).show();
			break;
		}
		case 2: {
			final String appPackageName = getPackageName();
			// Tries the store app first. If nothing handles that scheme, the same details page is
			// opened over https below.
			Uri uri = Uri.parse("market://details?id=" + appPackageName);
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			boolean haveMarket = false;
			try {
				startActivity(goMarket);
				haveMarket = true;
			} catch (Exception ex) {
			}

			if (!haveMarket) {
				final Intent browseIntent = new Intent();
				browseIntent.setAction(Intent.ACTION_VIEW);
				browseIntent.setData(Uri
						.parse("https://market.android.com/details?id="
								+ appPackageName));
				this.startActivity(browseIntent);
			}
			break;
		}
		case 3: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=com.example.wallpaper"));
			try {
				startActivity(intent);
			} catch (Exception e) {
				intent.setData(Uri
						.parse("http://play.google.com/store/search?q=com.example.wallpaper"));
				startActivity(intent);
			}
			break;
		}
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	final void setAsWallpaper() {

		int wallpaperX = this.getWallpaperDesiredMinimumWidth();
		if (wallpaperX <= 0)
			wallpaperX = screenWidth;
		int wallpaperY = this.getWallpaperDesiredMinimumHeight();
		if (wallpaperY <= 0)
			wallpaperY = screenHeight;

		Bitmap originBitmap = imageView.getImageBitmap();
		// Scales the width by the height ratio so the image fills the wallpaper height without
		// distortion. For example, 600x400 into a height of 800 gives 800/400*600 = 1200.
		int resizeWidth = (int) ((float) wallpaperY
				/ originBitmap.getHeight() * originBitmap.getWidth());
		Bitmap resizedbitmap = resizeImage(originBitmap, resizeWidth,
				wallpaperY);

		Bitmap xImage = Bitmap.createBitmap(wallpaperX, wallpaperY,
				Bitmap.Config.RGB_565);

		// Center-crop the resized image into the wallpaper-sized bitmap
		Canvas c = new Canvas(xImage);
		Rect alphaSrc = new Rect(0, 0, resizedbitmap.getWidth(),
				resizedbitmap.getHeight());
		Rect alphaDst = new Rect(0, 0, xImage.getWidth(), xImage.getHeight());
		// A positive margin crops the source evenly on both sides. For example, 1200 into 960
		// gives 120, so columns 120 to 1080 are drawn. A negative margin instead insets the
		// destination, centring a narrower image and leaving the edges unpainted.
		int marginX = (alphaSrc.width() - alphaDst.width()) / 2;
		int marginY = (alphaSrc.height() - alphaDst.height()) / 2;
		alphaSrc.inset(Math.max(0, marginX), Math.max(0, marginY));
		alphaDst.inset(Math.max(0, -marginX), Math.max(0, -marginY));
		c.drawBitmap(resizedbitmap, alphaSrc, alphaDst, null);
		resizedbitmap.recycle();

		try {
			this.setWallpaper(xImage);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The system keeps its own copy once set, so the local bitmap is freed whether or not
		// setting succeeded.
		xImage.recycle();
	}

	/**
	 * Scales each axis on its own to exactly the requested size, so the aspect is kept only when
	 * the caller passes matching proportions. The scaling uses bilinear filtering.
	 */
	public Bitmap resizeImage(Bitmap bitmapOrg, int newWidth, int newHeight) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;

	}

	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the image while the activity is not visible; onRestart loads it again.
		imageView.releaseResource();
	}

	/** The bitmap was let go in onStop, so it is shown again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		showImage(currentIndex);
	}

	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		InputStream is = this.getResources().openRawResource(resId);
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel instead of four, halving memory. It drops the alpha
		// channel, which the wallpapers do not use.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These legacy flags let the platform purge the decoded pixels under memory pressure and
		// decode them again from the kept input.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// The stream is closed whatever the decode returned. A close error is only logged and
			// the bitmap is still returned.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static int calculateSampleSize(int width, int height, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;

		// Calculate ratios of height and width to requested height and width
		if ((float) width / (float) height > (float) reqWidth
				/ (float) reqHeight) {
			inSampleSize = width / reqWidth;
		} else {
			inSampleSize = height / reqHeight;
		}

		return inSampleSize;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Log.w("bumblebeeActivity", "Receive Ad failed");
		// Hidden again so a failed load leaves no empty space above the image.
		this.adContainer.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.w("bumblebeeActivity", "Receive Ad success");
		this.adContainer.setVisibility(View.VISIBLE);
	}
}
