/*
 * Plays a short key tone and a brief vibration for each dial-pad press, following the ringer mode.
 * resume must run before any tone can play, because it creates the tone generator that all
 * instances share.
 */
package com.prirara.voizcall.app.java.utility.dialpad;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Key tones and haptic feedback of the dial pad. One tone generator is shared by every pad.
 */
public class DialingFeedback {
    private static final int TONE_LENGTH_MS = 150;
    private static final int VIBRATE_LENGTH_MS = 30;
    private static ToneGenerator toneGenerator;

    private final Activity context;
    private final boolean inCall;

    public DialingFeedback(Activity context, boolean inCall) {
        this.context = context;
        this.inCall = inCall;
    }

    public void resume() {
        synchronized (DialingFeedback.class) {
            if (toneGenerator == null) {
                try {
                    // The first resume fixes the stream for every instance: an in-call one gets
                    // the voice-call stream, any other gets DTMF. The volume is 80 out of 100. If
                    // creation throws, tones stay off but vibration still works.
                    toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }
    }

    public void giveFeedback(int tone) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
        // Normal mode gives a tone and a vibration, vibrate mode gives only the vibration, and
        // silent mode gives neither.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL && toneGenerator != null) {
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            hapticFeedback();
        }
    }

    @SuppressWarnings("deprecation")
    public void hapticFeedback() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_LENGTH_MS);
        }
    }
}
