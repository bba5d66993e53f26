/*
 * Integer codes 0 to 3, one for each timing of an interstitial's pending action; the class can't
 * be instantiated.
 */
package com.mivorio.dev649829.app740625;

/** When an interstitial's pending action runs; see InterstitialHelperBase.showThen. */
final class AdState {
    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_DONE = 2;
    static final int ON_DONE_OR_FAIL = 3;

    private AdState() {
    }
}
