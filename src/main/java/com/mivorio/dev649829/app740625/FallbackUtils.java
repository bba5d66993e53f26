/*
 * Checks through the application context's package manager whether an intent has an activity to
 * take it, and opens the system wallpaper picker.
 */
package com.mivorio.dev649829.app740625;

import android.app.Activity;
import android.content.Intent;

/** The routes to a wallpaper other than the "set as" chooser. */
public final class FallbackUtils {
    private FallbackUtils() {
    }

    /** True where some app takes an image by ATTACH_DATA ("set as"). */
    public static boolean supportsAttachData() {
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True where the system's wallpaper picker can be opened. */
    public static boolean hasWallpaperFallback() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperFallback(Activity activity) {
        // Nothing is checked here; call hasWallpaperFallback first, since startActivity throws
        // ActivityNotFoundException when no activity handles the intent.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        // Needs MivorioApplication.onCreate to have run, because getAppContext is null before
        // that.
        return MivorioApplication.getAppContext().getPackageManager().resolveActivity(intent, 0) != null;
    }
}
