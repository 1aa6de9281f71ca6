/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: one media line of a call.
 */
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private final int type;
    private final int status;
    private final int videoCapDev;
    private final int videoIncomingWindowId;
    private final int dir;

    CallMediaInfo(int type, int status, int videoCapDev, int videoIncomingWindowId, int dir) {
        this.type = type;
        this.status = status;
        this.videoCapDev = videoCapDev;
        this.videoIncomingWindowId = videoIncomingWindowId;
        this.dir = dir;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoCapDev() {
        return videoCapDev;
    }

    public int getVideoIncomingWindowId() {
        return videoIncomingWindowId;
    }

    /** Whether the stream sends (encoding), receives (decoding) or both. */
    public int getDir() {
        return dir;
    }
}
