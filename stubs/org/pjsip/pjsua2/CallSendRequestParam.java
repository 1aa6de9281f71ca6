/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a request sent inside a call.
 */
package org.pjsip.pjsua2;

public class CallSendRequestParam {
    private String method = "";
    private SipTxOption txOption = new SipTxOption();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }
}
