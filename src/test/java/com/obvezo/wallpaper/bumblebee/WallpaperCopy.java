/*
 * Overrides setBitmap to hand the stock shadow an immutable copy in the bitmap's own config, so
 * the stored wallpaper survives the app recycling its bitmap.
 */
package com.obvezo.wallpaper.bumblebee;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Robolectric's WallpaperManager keeps the caller's bitmap, which the app recycles once it is set;
 * a real one keeps a copy, and so does this.
 */
@Implements(WallpaperManager.class)
public class WallpaperCopy extends ShadowWallpaperManager {

	@Implementation
	@Override
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		return super.setBitmap(bitmap.copy(bitmap.getConfig(), false), visibleCropHint, allowBackup, which);
	}
}
