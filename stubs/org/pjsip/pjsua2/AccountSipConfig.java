/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the SIP settings of an account: credentials and outbound proxies.
 */
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }
}
