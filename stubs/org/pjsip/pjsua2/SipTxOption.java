/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: extra content of a request.
 */
package org.pjsip.pjsua2;

public class SipTxOption {
    private String contentType = "";
    private String msgBody = "";

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
}
