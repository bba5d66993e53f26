/*
 * Declares the class in the platform's own package so the test classpath can resolve the name;
 * getCropHints always returns null.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager can't load in
 * tests without it. Nothing in the app uses it.
 */
public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return null;
    }
}
