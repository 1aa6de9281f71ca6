/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the settings of a call operation: its status code and call setting.
 */
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;
    private CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    /**
     * The argument is ignored here; pjsua2 applies defaults only when it is true.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting opt) {
        this.opt = opt;
    }
}
