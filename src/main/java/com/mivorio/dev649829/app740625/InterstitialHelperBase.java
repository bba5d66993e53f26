/*
 * Base for interstitial ad helpers. A subclass loads and shows the ad and reports the outcome
 * through onShownDone or onShowFailed, while getState decides when the caller's follow-up action
 * runs: before the show, after it, on done, or on done or failure. showThen stores the action, and
 * runPendingAction clears it after running it, so it runs at most once per call to showThen. The
 * static fields hold audio state that is shared with AudioServiceReceiver.
 */
package com.mivorio.dev649829.app740625;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static AudioItem pausedAudioItem;
    static boolean awaitingAudio;
    static Context appContext;
    static InterstitialHelperBase.AudioServiceReceiver receiver;
    private Runnable pendingAction;
    boolean enabled = true;

    protected abstract void load();

    protected abstract boolean isReady();

    protected abstract boolean isLoaded();

    protected abstract boolean isAvailableFor(Activity activity);

    protected abstract int getState();

    protected void onClosed() {
    }

    /**
     * Returns whether the ad is ready. When it is not ready, the action runs at once instead of
     * waiting for a show that will not happen. AdHelper.afterInterstitial can be called twice here
     * even though the action runs only once.
     */
    public final boolean showThen(Runnable action) {
        this.pendingAction = action;
        if(this.getState() == AdState.BEFORE_SHOW) {
            this.runPendingAction();
            AdHelper.afterInterstitial();
        }

        boolean ready = this.isReady();
        if(!ready || this.getState() == AdState.AFTER_SHOW) {
            this.runPendingAction();
            AdHelper.afterInterstitial();
        }

        return ready;
    }

    protected final void onShownDone() {
        if(this.getState() == AdState.ON_DONE || this.getState() == AdState.ON_DONE_OR_FAIL) {
            this.runPendingAction();
        }

        AdHelper.afterInterstitial();
    }

    protected final void onShowFailed() {
        if(this.getState() == AdState.ON_DONE_OR_FAIL) {
            this.runPendingAction();
        }

        AdHelper.afterInterstitial();
    }

    private void runPendingAction() {
        if(this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }

    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "".equals(intent.getAction())) {
                String event = intent.getStringExtra("");
                switch(AudioPlayer.State.valueOf(event)) {
                    case Paused: {
                        // Only the first pause after awaitingAudio is set is kept, because the
                        // flag is then cleared.
                        if(InterstitialHelperBase.awaitingAudio) {
                            InterstitialHelperBase.pausedAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.awaitingAudio = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }
}
