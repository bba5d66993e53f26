/*
 * Starts the home activity as a launcher would, from the package manager's launch intent. It then
 * checks the three list rows and where tapping the second and third rows leads. HomeScreen reuses
 * launch().
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The activity that the manifest's launcher intent opens. */
    static HomeActivity launch() {
        // Taking the intent from the package manager ties the test to the manifest's launcher
        // entry rather than to a hand-built intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void launcherListsBothGalleriesAndTheStoreLinkAndOpensThem() {
        HomeActivity home = launch();
        ListView list = home.findViewById(R.id.list);
        // Counts the rows that have been laid out, which after setup covers all three items.
        assertEquals(3, list.getChildCount());
        assertEquals("Gallery One", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Gallery Two", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("More apps in the store", ((TextView) list.getChildAt(2)).getText().toString());

        // Position and id 1 pick the second row; the started component shows which activity it
        // opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Gallery127142.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The third row opens a market URI for the app's own package.
        assertEquals("market://details?id=com.mivorio.dev649829.app740625",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
