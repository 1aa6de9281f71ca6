/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: media directions.
 */
package org.pjsip.pjsua2;

public final class pjmedia_dir {
    public static final int PJMEDIA_DIR_ENCODING = 1;
    public static final int PJMEDIA_DIR_DECODING = 2;
    public static final int PJMEDIA_DIR_ENCODING_DECODING = 3;

    private pjmedia_dir() {
    }
}
