/*
 * Answers device and install questions from the application context. Wallpaper support comes from
 * WallpaperManager. The installing store comes from PackageManager's installer name, which
 * getInstaller reads afresh on every call. The store helpers build market links, check them
 * against the installer and open a store link with a web fallback.
 */
package com.mivorio.dev649829.app740625;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * What this device and this install allow: setting the wallpaper, and which store installed the
 * app, told by the installer's package name.
 */
public final class FeatureCheck {
    static final String PLAY_STORE = "com.android.vending";
    static final String AMAZON_STORE = "com.amazon.venezia";
    private static final String DETAILS = "details?id=";

    private FeatureCheck() {
    }

    /** True where the device has no wallpaper or doesn't let this app set it. */
    public static boolean isWallpaperDisabled() {
        // Before Android N the two WallpaperManager checks aren't available, so older devices
        // count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }

    private static String getInstaller() {
        Context context = MivorioApplication.getAppContext();
        // Null when no installer is recorded; then isAmazonStore and isAlternateStore are both
        // false.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static boolean isAmazonStore() {
        return AMAZON_STORE.equals(getInstaller());
    }

    /** Installed by a store that is neither Google Play nor Amazon's. */
    public static boolean isAlternateStore() {
        String installer = getInstaller();
        return installer != null && !installer.equals(PLAY_STORE) && !installer.equals(AMAZON_STORE);
    }

    /** "details?id=com.example" gives "android?p=com.example"; other sublinks give "". */
    public static String toAmazonAppId(String sublink) {
        // The prefix must start the sublink, so "x?details?id=y" gives "". A null sublink throws
        // NullPointerException.
        return sublink.startsWith(DETAILS) ? "android?p=" + sublink.substring(DETAILS.length()) : "";
    }

    /** The market link, when the store that installed the app opens it; else null. */
    public static String getAlternateStoreUrl(Context context, String sublink) {
        String url = "market://" + sublink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(getInstaller());
        // Only resolves the URL, never opens it; the caller gets the URL or null.
        return context.getPackageManager().resolveActivity(intent, 0) != null ? url : null;
    }

    /** Opens the store link, or the web link when no app handles the store link. */
    public static void openStoreLink(Context context, String storeUri, String webUrl) {
        try {
            // NEW_TASK lets a non-Activity context start these intents. An
            // ActivityNotFoundException from the web link reaches the caller.
            context.startActivity(viewIntent(storeUri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(webUrl));
        }
    }

    private static Intent viewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
