/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: media types.
 */
package org.pjsip.pjsua2;

/**
 * pjsua2 also defines PJMEDIA_TYPE_APPLICATION and PJMEDIA_TYPE_UNKNOWN.
 */
public final class pjmedia_type {
    public static final int PJMEDIA_TYPE_NONE = 0;
    public static final int PJMEDIA_TYPE_AUDIO = 1;
    public static final int PJMEDIA_TYPE_VIDEO = 2;

    private pjmedia_type() {
    }
}
