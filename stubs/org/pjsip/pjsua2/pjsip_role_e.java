/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the side of a call.
 */
package org.pjsip.pjsua2;

public final class pjsip_role_e {
    public static final int PJSIP_ROLE_UAC = 0;
    public static final int PJSIP_ROLE_UAS = 1;

    private pjsip_role_e() {
    }
}
