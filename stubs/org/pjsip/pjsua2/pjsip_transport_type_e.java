/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: transport types; only UDP is served.
 */
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e {
    public static final int PJSIP_TRANSPORT_UDP = 1;

    private pjsip_transport_type_e() {
    }
}
