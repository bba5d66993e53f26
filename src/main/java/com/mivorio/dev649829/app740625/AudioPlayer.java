package com.mivorio.dev649829.app740625;

/** The audio service's player, as its broadcasts name its states. */
public final class AudioPlayer {
    /**
     * Only the Paused state exists, and the private constructor blocks instances.
     */
    private AudioPlayer() {
    }

    public enum State {
        Paused
    }
}
