/*
 * Reads two screen facts: a boolean resource, which can differ by resource qualifiers, and the
 * display's shorter side.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen facts for the grids. */
final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Whether a grid may add columns on a wider screen; off on small screens. */
    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /** The device's portrait width in pixels: the shorter side of its display. */
    static int getBaseWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The minimum keeps the result the same in both orientations: 1080x1920 and 1920x1080 both
        // give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
