package android.app.wallpaper;

/**
 * Host shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which the SDK 35
 * jar lacks, so WallpaperManager could not load. Only its name is needed.
 */
public final class WallpaperDescription {
}
