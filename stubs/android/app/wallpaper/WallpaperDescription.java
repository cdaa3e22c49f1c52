/*
 * Empty stand-in for an Android 16 class that Robolectric's WallpaperManager shadow refers to and
 * the SDK 35 jar lacks; without it, setting a wallpaper under Robolectric fails.
 */
package android.app.wallpaper;

/**
 * Has no members, unlike Android's class, which describes a wallpaper's component and content.
 */
public class WallpaperDescription {
}
