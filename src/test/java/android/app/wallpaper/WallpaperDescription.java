package android.app.wallpaper;

/**
 * Test-side placeholder for an SDK 36 class that Robolectric's ShadowWallpaperManager names in a
 * method; without it WallpaperManager cannot load at all under SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
