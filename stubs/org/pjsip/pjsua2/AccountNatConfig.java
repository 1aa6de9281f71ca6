/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the NAT settings of an account; ICE is not served.
 */
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private boolean iceEnabled = false;

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }
}
