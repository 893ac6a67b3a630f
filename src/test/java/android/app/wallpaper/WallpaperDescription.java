// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its signatures, and
// android-all for SDK 35 lacks it, so WallpaperManager can't load under the test runner. This empty
// class only lets the shadow load; no code of the app or the tests uses it.
package android.app.wallpaper;

/**
 * Package and simple name must match the SDK class exactly, since the shadow refers to it by name.
 */
public final class WallpaperDescription {
}
