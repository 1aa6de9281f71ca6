/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the settings of a transport.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port = 5060;
    private String boundAddress = "";

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }
}
