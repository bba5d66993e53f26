/*
 * Reads the current theme's primary colour and the application's theme resource id.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.util.TypedValue;

/** Reads the screens' theme. */
final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The theme's colorPrimary, or 0 when it has none. */
    static int resolveThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references to the final value. A missing attribute gives 0, the
        // same value as transparent black.
        return context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true) ? value.data : 0;
    }

    /** The resource id of the app's theme. */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
