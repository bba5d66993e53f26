/*
 * Covers three helpers. For ColumnGridLayoutManager it checks the column count picked from the
 * width under fixed screen qualifiers. For InterstitialHelperBase it checks when a caller's action
 * runs around an ad, and the static audio flag and receiver that the ad's end clears. For Glide it
 * checks the decode format the app configures. The interstitial is a local subclass with fixed
 * state and readiness and a load() that does nothing, so only the base class's decisions are
 * tested.
 */
package com.mivorio.dev649829.app740625;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** ColumnGridLayoutManager, InterstitialHelperBase and GlideConfiguration. */
@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {

    /** A grid of two columns, attached before it has a width; the screen is 1080 by 720 pixels. */
    private static ColumnGridLayoutManager layOutTwoColumns() {
        // The manager is set before the view has a size; idling the looper runs the layout pass
        // that gives it the width it adapts to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(manager);
        activity.setContentView(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    @Config(qualifiers = "w540dp-h360dp-land-xhdpi")
    public void columnsGrowOnceLaidOutToComeClosestToTheBaseColumnWidth() {
        // Goal 720 / 2 = 360: at 1080 wide, 3 columns of 360 fit it best.
        assertEquals(3, layOutTwoColumns().getSpanCount());
    }

    @Test
    @Config(qualifiers = "w540dp-h360dp-land-xhdpi")
    public void reattachingTheGridKeepsItsColumnCount() {
        ColumnGridLayoutManager manager = layOutTwoColumns();
        // Holds the RecyclerView the manager was attached to.
        RecyclerView recycler = manager.recyclerViewRef.get();
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Detaching and reattaching run the manager's attach path again, and the count must stay 3
        // instead of returning to the given 2.
        parent.removeView(recycler);
        parent.addView(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h540dp-port-xhdpi")
    public void columnsNeverDropBelowTheGivenCount() {
        // Portrait is 720 pixels wide, narrower than the landscape cases, and the count must still
        // be the given 2.
        assertEquals(2, layOutTwoColumns().getSpanCount());
    }

    @Test
    @Config(qualifiers = "w540dp-h360dp-small-land-xhdpi")
    public void withoutAdaptiveColumnsTheCountStays() {
        // The small size qualifier is the only change from the first test, and the count must stay
        // at the given 2 even though the width fits 3 there.
        assertEquals(2, layOutTwoColumns().getSpanCount());
    }

    /** An interstitial whose state and readiness the test sets. */
    private static final class Interstitial extends InterstitialHelperBase {
        /**
         * Returned by getState, so it picks which AdState rule showThen follows.
         */
        final int state;
        final boolean ready;

        Interstitial(int state, boolean ready) {
            this.state = state;
            this.ready = ready;
        }

        @Override
        protected void load() {
        }

        @Override
        protected boolean isReady() {
            return ready;
        }

        @Override
        protected boolean isLoaded() {
            return ready;
        }

        @Override
        protected boolean isAvailableFor(Activity activity) {
            return true;
        }

        @Override
        protected int getState() {
            return state;
        }
    }

    /**
     * Returns the run count right after showThen and again after the simulated end of the ad; for
     * example, {0, 1} means the action waited for onShownDone.
     */
    private static int[] runs(Interstitial ad, boolean shown, boolean failed) {
        final int[] runs = {0};
        ad.showThen(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        int beforeShow = runs[0];
        if (shown) {
            // When both flags are set, the ad reports done before failed, as in the BEFORE_SHOW
            // case.
            ad.onShownDone();
        }
        if (failed) {
            ad.onShowFailed();
        }
        return new int[] {beforeShow, runs[0]};
    }

    @Test
    public void theActionRunsOnceBeforeInsteadOfOrAfterTheAd() {
        // Before the ad, once, even though an unready ad would run it again.
        assertEquals(1, runs(new Interstitial(AdState.BEFORE_SHOW, false), true, true)[1]);
        // Instead of an ad that isn't ready.
        assertEquals(1, runs(new Interstitial(AdState.ON_DONE, false), false, false)[0]);
        // AFTER_SHOW with a ready ad still runs the action inside showThen, before any end
        // callback.
        assertEquals(1, runs(new Interstitial(AdState.AFTER_SHOW, true), false, false)[0]);
        // After the ad is done, but not when it failed, unless ON_DONE_OR_FAIL.
        int[] onDone = runs(new Interstitial(AdState.ON_DONE, true), true, false);
        assertEquals(0, onDone[0]);
        assertEquals(1, onDone[1]);
        assertEquals(0, runs(new Interstitial(AdState.ON_DONE, true), false, true)[1]);
        assertEquals(1, runs(new Interstitial(AdState.ON_DONE_OR_FAIL, true), false, true)[1]);
    }

    @Test
    public void theAdsEndStopsWaitingForAudioAndDropsTheReceiver() {
        InterstitialHelperBase.appContext = RuntimeEnvironment.getApplication();
        InterstitialHelperBase.receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // Registered with an empty filter only so that there is a receiver for the ad's end to
        // unregister.
        InterstitialHelperBase.appContext.registerReceiver(InterstitialHelperBase.receiver, new IntentFilter(""));
        InterstitialHelperBase.awaitingAudio = true;
        // No end callback is sent, so showThen alone must clear the flag and drop the receiver on
        // this path.
        runs(new Interstitial(AdState.AFTER_SHOW, true), false, false);
        assertFalse(InterstitialHelperBase.awaitingAudio);
        assertEquals(null, InterstitialHelperBase.receiver);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void theAudioReceiverStopsWaitingWhenTheAudioPauses() {
        InterstitialHelperBase.awaitingAudio = true;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("").putExtra("", AudioPlayer.State.Paused.name()));
        assertFalse(InterstitialHelperBase.awaitingAudio);
    }

    @Test
    public void glideStartsWithTheAppsDecodeFormat() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Read by reflection from a private field, so a Glide build that renames it fails here
        // with NoSuchFieldException.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
