/*
 * Reuses HomeActivityTest.launch(), so the printout comes from the same launcher-intent start that
 * the tests check; it asserts nothing and fails only if launching or a cast fails.
 */
package com.mivorio.dev649829.app740625;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity under
 * Robolectric and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void show() {
        HomeActivity home = HomeActivityTest.launch();
        System.out.println("== " + home.getSupportActionBar().getTitle() + " ==");
        ListView list = home.findViewById(R.id.list);
        // Every row is read as a TextView, so a row of another view type would fail the cast.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
