/*
 * Static helpers for ad screens. showBanner adds a new AdBannerView for a slot to a screen's
 * layout. afterInterstitial resets the audio-wait state kept in InterstitialHelperBase's shared
 * static fields.
 */
package com.mivorio.dev649829.app740625;

import android.app.Activity;
import android.widget.LinearLayout;

/** Puts the ads on the screens and ends an interstitial's bookkeeping. */
public final class AdHelper {
    private AdHelper() {
    }

    /** Adds the slot's banner to the screen's ad layout. */
    public static void showBanner(Activity activity, LinearLayout layout, AdConfig.Slot slot) {
        // A screen without an ad layout passes null and gets no banner.
        if (layout != null) {
            layout.addView(new AdBannerView(activity, slot));
        }
    }

    /** Stops waiting for audio and unregisters the audio receiver if one is registered. */
    public static void afterInterstitial() {
        InterstitialHelperBase.awaitingAudio = false;
        if (InterstitialHelperBase.receiver != null && InterstitialHelperBase.appContext != null) {
            InterstitialHelperBase.appContext.unregisterReceiver(InterstitialHelperBase.receiver);
        }
        // Cleared after unregistering, so a repeat call finds no receiver and skips the
        // unregister.
        InterstitialHelperBase.receiver = null;
    }
}
