package com.prirara.voizcall.app.java.utility.audiofocus;

/**
 * A player that follows audio focus.
 */
public interface MusicFocusable {
    void onGainedAudioFocus();

    /**
     * @param canDuck true when playback may go on at a lower volume
     */
    void onLostAudioFocus(boolean canDuck);
}
