/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: video stream operations.
 */
package org.pjsip.pjsua2;

public final class pjsip_vid_stream_op {
    public static final int PJSUA_VID_STREAM_CHANGE_CAP_DEV = 4;
    public static final int PJSUA_VID_STREAM_START_TRANSMIT = 5;
    public static final int PJSUA_VID_STREAM_STOP_TRANSMIT = 6;

    private pjsip_vid_stream_op() {
    }
}
