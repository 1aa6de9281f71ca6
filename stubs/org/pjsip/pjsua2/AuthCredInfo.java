/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: digest credentials; data type 0 is a plain password.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    private final String realm;
    private final String username;
    private final String data;

    /**
     * scheme and dataType are not kept, unlike pjsua2, which stores both.
     */
    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.realm = realm;
        this.username = username;
        this.data = data;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }

    public String getData() {
        return data;
    }
}
