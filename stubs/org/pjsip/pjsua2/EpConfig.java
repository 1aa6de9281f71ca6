/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the settings of the endpoint; the defaults serve.
 */
package org.pjsip.pjsua2;

public class EpConfig {
    /**
     * pjsua2 keeps the user agent in EpConfig's uaConfig; this stub holds it directly.
     */
    private String userAgent = "VoizCall";

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
