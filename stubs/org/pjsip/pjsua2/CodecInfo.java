/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: one codec and its priority; 0 leaves it out of offers.
 */
package org.pjsip.pjsua2;

public class CodecInfo {
    private String codecId = "";
    private short priority = 0;

    public String getCodecId() {
        return codecId;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    CodecInfo(String codecId, int priority) {
        this.codecId = codecId;
        this.priority = (short) priority;
    }
}
