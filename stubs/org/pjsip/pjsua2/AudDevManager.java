/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the sound device manager. The sound device is a device and is not rebuilt:
 * its capture and playback ports are plain ports.
 */
package org.pjsip.pjsua2;

public class AudDevManager {
    /**
     * These ports carry no sound, unlike pjsua2's, which reach the real microphone and speaker.
     */
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    public AudioMedia getCaptureDevMedia() {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playbackDevMedia;
    }
}
