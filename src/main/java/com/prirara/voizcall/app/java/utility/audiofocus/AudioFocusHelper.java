/*
 * Asks the audio manager for lasting focus on the music stream on behalf of one player, and turns
 * focus changes into its callbacks. A gain resumes the player, a duckable loss lowers it, and a
 * full or transient loss stops it.
 */
package com.prirara.voizcall.app.java.utility.audiofocus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests music audio focus for a player and tells it when focus comes and goes.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final MusicFocusable focusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    @SuppressWarnings("deprecation")
    public boolean requestFocus() {
        // True only when the request is granted.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a full gain and the three loss codes reach the player; any other code, such as a
        // transient gain, is ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusable.onGainedAudioFocus();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusable.onLostAudioFocus(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            focusable.onLostAudioFocus(false);
        }
    }
}
