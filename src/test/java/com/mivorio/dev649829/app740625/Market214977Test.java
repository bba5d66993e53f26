/*
 * Checks which store link Market214977.runIntent opens for the installer recorded against this
 * package, reading the data URI of the next started activity. installedBy sets that installer, and
 * handler registers a fake activity that views one scheme. checkActivities(true) makes a start
 * fail when nothing resolves, so each test sees either the first link or its web fallback. The
 * sublink test swaps resources in through the application context to reach the error toast.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Market214977Test {
    /**
     * The installer is recorded against this package and every expected link ends with it, so it
     * must match the app's package.
     */
    private static final String PACKAGE = "com.mivorio.dev649829.app740625";

    private final Application app = RuntimeEnvironment.getApplication();

    private void installedBy(String installer) {
        app.getPackageManager().setInstallerPackageName(PACKAGE, installer);
    }

    /** An app in package that opens links of scheme. */
    private void handler(String packageName, String scheme) {
        // The component does not need real code; it only gives the filter a place in the package
        // manager.
        ComponentName component = new ComponentName(packageName, packageName + ".Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Null when nothing was started, which the no-link cases assert.
     */
    private String opened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void googlePlayOpensTheMarketLink() {
        installedBy("com.android.vending");
        new Market214977().runIntent(app);
        assertEquals("market://details?id=" + PACKAGE, opened());
    }

    @Test
    public void googlePlayWithoutAMarketAppOpensTheWebPage() {
        // No installer is set here, yet the expected link belongs to the same store as the first
        // test. The market link finds no handler, and only the http one resolves through the fake
        // browser.
        shadowOf(app).checkActivities(true);
        handler("com.example.browser", "http");
        new Market214977().runIntent(app);
        assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, opened());
    }

    @Test
    public void amazonOpensItsAppLinkOrItsWebPage() {
        installedBy("com.amazon.venezia");
        new Market214977().runIntent(app);
        assertEquals("amzn://apps/android?p=" + PACKAGE, opened());

        // Checking is turned on only now, so the first run could start its app link unresolved,
        // while the second run must fall back to the web page.
        shadowOf(app).checkActivities(true);
        handler("com.example.browser", "http");
        new Market214977().runIntent(app);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE, opened());
    }

    @Test
    public void amazonWithASublinkNamingNoAppShowsTheToast() {
        installedBy("com.amazon.venezia");
        final Resources real = app.getResources();
        final Resources developerLink = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the sublink string is replaced; every other id reads the real resources.
                return id == R.string.Market214977_sublink ? "developer?id=Mivorio" : real.getString(id);
            }
        };
        // The swapped resources come only from getApplicationContext, so this case works only
        // because the store code reads its strings through the application context.
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return developerLink;
                    }
                };
            }
        };
        new Market214977().runIntent(context);
        // Activity checking is off here, so null means runIntent started nothing at all.
        assertNull(opened());
        assertEquals("Unable to open the store link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlternateStoreOpensItsOwnLinkOrNothing() {
        installedBy("org.example.store");
        new Market214977().runIntent(app);
        // Checking is off, so the null shows that runIntent itself declines a link that no
        // activity of this store can open.
        assertNull(opened());

        // Once the store's package handles the market scheme, the same run opens its link.
        handler("org.example.store", "market");
        new Market214977().runIntent(app);
        assertEquals("market://details?id=" + PACKAGE, opened());
    }
}
