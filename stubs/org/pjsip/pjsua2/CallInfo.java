/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a snapshot of a call, taken by Call.getInfo().
 */
package org.pjsip.pjsua2;

public class CallInfo {
    private static final String[] STATE_TEXT = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED"};

    private final int id;
    private final int role;
    private final int state;
    private final String remoteUri;
    private final int lastStatusCode;
    private final String lastReason;
    private final boolean remOfferer;
    private final long remVideoCount;
    private final CallSetting setting;
    private final CallMediaInfoVector media;
    private final TimeVal connectDuration;

    CallInfo(int id, int role, int state, String remoteUri, int lastStatusCode,
             String lastReason, boolean remOfferer, long remVideoCount, CallSetting setting,
             CallMediaInfoVector media, long connectMillis) {
        this.id = id;
        this.role = role;
        this.state = state;
        this.remoteUri = remoteUri;
        this.lastStatusCode = lastStatusCode;
        this.lastReason = lastReason;
        this.remOfferer = remOfferer;
        this.remVideoCount = remVideoCount;
        this.setting = setting;
        this.media = media;
        this.connectDuration = new TimeVal(connectMillis);
    }

    public int getId() {
        return id;
    }

    public int getRole() {
        return role;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        // Here the last state reads DISCONNECTED, whereas pjsip's own state names spell it
        // DISCONNCTD.
        return STATE_TEXT[state];
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public boolean getRemOfferer() {
        return remOfferer;
    }

    public long getRemVideoCount() {
        return remVideoCount;
    }

    public CallSetting getSetting() {
        return setting;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public TimeVal getConnectDuration() {
        return connectDuration;
    }
}
