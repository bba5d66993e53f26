/*
 * Names the ad placements; content is the only slot, and AdHelper.showBanner takes it.
 */
package com.mivorio.dev649829.app740625;

/** Where ads go. */
public final class AdConfig {
    private AdConfig() {
    }

    public enum Slot {
        CONTENT
    }
}
