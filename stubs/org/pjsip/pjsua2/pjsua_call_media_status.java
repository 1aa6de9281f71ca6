/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: media states of a call.
 */
package org.pjsip.pjsua2;

/**
 * pjsua2 also has PJSUA_CALL_MEDIA_ERROR.
 */
public final class pjsua_call_media_status {
    public static final int PJSUA_CALL_MEDIA_NONE = 0;
    public static final int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public static final int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
    public static final int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;

    private pjsua_call_media_status() {
    }
}
