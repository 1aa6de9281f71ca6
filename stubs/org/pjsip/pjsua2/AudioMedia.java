/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: an audio port. The sound device is a device and is not rebuilt: a transmission
 * only records its sink.
 */
package org.pjsip.pjsua2;

import java.util.LinkedHashSet;
import java.util.Set;

public class AudioMedia extends Media {
    private final Set<AudioMedia> sinks = new LinkedHashSet<>();

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) {
        // Only records the sink, so no audio flows, unlike pjsua2, which connects the ports in its
        // conference bridge.
        sinks.add(sink);
    }
}
