/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: SIP status codes.
 */
package org.pjsip.pjsua2;

/**
 * pjsua2 defines many more status codes than these.
 */
public final class pjsip_status_code {
    public static final int PJSIP_SC_TRYING = 100;
    public static final int PJSIP_SC_RINGING = 180;
    public static final int PJSIP_SC_OK = 200;
    public static final int PJSIP_SC_REQUEST_TIMEOUT = 408;
    public static final int PJSIP_SC_BUSY_HERE = 486;
    public static final int PJSIP_SC_REQUEST_TERMINATED = 487;
    public static final int PJSIP_SC_DECLINE = 603;

    private pjsip_status_code() {
    }
}
