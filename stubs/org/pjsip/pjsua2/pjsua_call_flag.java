/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: call operation flags.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_flag {
    public static final int PJSUA_CALL_UNHOLD = 1;

    private pjsua_call_flag() {
    }
}
