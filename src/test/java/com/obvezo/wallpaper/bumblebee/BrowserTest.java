/*
 * Robolectric tests of the wallpaper browser. Each test starts bumblebeeActivity through the
 * manifest's launch intent, then drives it by clicks, menu items and lifecycle steps. The checks
 * cover the position label, the shown bitmap, the window flags and wake lock, the slide animation,
 * the wallpaper stored by the shadowed WallpaperManager, the intents started for store links and
 * the banner's visibility. Native graphics mode lets the tests compare real pixels.
 */
package com.obvezo.wallpaper.bumblebee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
	private ActivityController<bumblebeeActivity> controller;
	private bumblebeeActivity activity;

	/** Starts the app from its manifest's launcher entry, as Android's launcher does. */
	@Before
	public void launch() {
		// currentIndex is static, so without this reset a position left by an earlier test would
		// carry over.
		bumblebeeActivity.currentIndex = 0;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest's launcher entry names another activity.
		assertEquals(bumblebeeActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(bumblebeeActivity.class, intent).setup();
		activity = controller.get();
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.position)).getText().toString();
	}

	static WallpaperManager wallpaperManager() {
		return WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static Bitmap wallpaper() {
		// Reads the bitmap recorded for the home screen, which is null while none has been set.
		return shadowOf(wallpaperManager()).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void launchShowsFirstWallpaperFullScreenAndKeepsScreenOn() {
		assertEquals("1 / 3", label());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decoded as RGB_565 like the activity's image, since sameAs also compares the pixel
		// config.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap first = BitmapFactory.decodeResource(activity.getResources(), R.drawable.m001, opt);
		assertTrue(first.sameAs(activity.imageView.getImageBitmap()));
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Pausing must release the wake lock held while the image is shown.
		controller.pause();
		assertFalse(wakeLock.isHeld());
	}

	private float slideStartX() {
		Transformation t = new Transformation();
		// With zero sizes given to initialize, only a translation in absolute pixels gives a
		// nonzero start; values[2] is the x translation at time 0.
		activity.slideAnimation.initialize(0, 0, 0, 0);
		activity.slideAnimation.setStartTime(0);
		activity.slideAnimation.getTransformation(0, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[2];
	}

	@Test
	public void nextAndPreviousWrapSlideAndRestartTheIdleTimer() {
		// A timer that does nothing, put in place so that hasStarted can show the click restarted
		// it.
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
			}
		};
		activity.idleTimer = timer;
		View next = activity.findViewById(R.id.next_button);
		Bitmap shown = activity.imageView.getImageBitmap();
		next.performClick();
		assertEquals("2 / 3", label());
		assertFalse(shown.sameAs(activity.imageView.getImageBitmap()));
		assertTrue(slideStartX() > 0);
		assertTrue(shadowOf(timer).hasStarted());
		next.performClick();
		// Two more clicks wrap from 3 / 3 back to the first image.
		next.performClick();
		assertEquals("1 / 3", label());
		assertTrue(shown.sameAs(activity.imageView.getImageBitmap()));
		// Previous from the first image wraps to the last and slides in from the left, which gives
		// a negative start.
		activity.findViewById(R.id.prev_button).performClick();
		assertEquals("3 / 3", label());
		assertTrue(slideStartX() < 0);
	}

	private AlertDialog openSetDirectly() {
		// Menu item 1 opens the set-directly dialog.
		shadowOf(activity).clickMenuItem(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void setDirectlyYesSetsTheShownImageScaledAndCentred() {
		Bitmap shown = activity.imageView.getImageBitmap();
		openSetDirectly().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main thread before the wallpaper is read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap set = wallpaper();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(width, set.getWidth());
		assertEquals(height, set.getHeight());
		// Scaled to the wallpaper height; narrower than the wallpaper, so centred between borders
		float scale = (float) height / shown.getHeight();
		// For example, on a 320x470 screen a 480x800 image scales by 0.5875 to 282 wide, which
		// leaves borders of 19, so pixel 9 must be black.
		int border = (width - (int) (scale * shown.getWidth())) / 2;
		assertEquals(Color.BLACK, set.getPixel(border / 2, height / 2));
		for (int y : new int[] { height / 4, height * 3 / 4 }) {
			// Row y of the wallpaper's centre column must match row y / scale of the image.
			assertEquals(shown.getPixel(shown.getWidth() / 2, (int) (y / scale)), set.getPixel(width / 2, y));
		}
	}

	@Test
	public void setDirectlyNoClosesAndSetsNothing() {
		AlertDialog dialog = openSetDirectly();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(wallpaper());
	}

	@Test
	public void comingBackShowsTheWallpaperAgainAndSetDirectlyWorks() {
		activity.findViewById(R.id.next_button).performClick();
		// Stopping empties the image view, so restarting must reload the image at the current
		// index, 2 / 3.
		controller.pause().stop();
		assertNull(activity.imageView.getImageBitmap());
		controller.restart().resume();
		assertEquals("2 / 3", label());
		assertTrue(activity.imageView.getImageBitmap() != null);
		openSetDirectly().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wallpaper() != null);
	}

	/** With checkActivities, startActivity throws where nothing resolves. */
	private void install(String scheme) {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Each call adds a handler and the earlier ones stay, so after the second call both
		// schemes resolve and the store scheme must win.
		ComponentName handler = new ComponentName("app." + scheme, "Handler");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
	}

	private String openedBy(int item) {
		shadowOf(activity).clickMenuItem(item);
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void rateOpensTheStoreOrElseTheWebPage() {
		install("https");
		// Menu item 2 is rate; with only a web handler installed, it falls back to the web page.
		assertEquals("https://market.android.com/details?id=com.obvezo.wallpaper.bumblebee", openedBy(2));
		install("market");
		assertEquals("market://details?id=com.obvezo.wallpaper.bumblebee", openedBy(2));
	}

	@Test
	public void moreAppsOpensTheStoreSearchOrElseTheWebPage() {
		install("http");
		// Menu item 3 falls back the same way for the store search.
		assertEquals("http://play.google.com/store/search?q=com.example.wallpaper", openedBy(3));
		install("market");
		assertEquals("market://search?q=com.example.wallpaper", openedBy(3));
	}

	@Test
	public void bannerShowsOnlyWhileAnAdIsLoaded() {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.adContainer);
		// null stands for the received ad, which must make the container visible.
		activity.onReceiveAd(null);
		assertEquals(View.VISIBLE, container.getVisibility());
		((AdView) container.getChildAt(0)).loadAd(new AdRequest());
		// After a load request and an idle looper the container must be hidden again, so a load
		// that brings no ad has to hide it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, container.getVisibility());
	}
}
