/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a duration.
 */
package org.pjsip.pjsua2;

public class TimeVal {
    private final int sec;
    private final int msec;

    TimeVal(long millis) {
        this.sec = (int) (millis / 1000);
        this.msec = (int) (millis % 1000);
    }

    public int getSec() {
        return sec;
    }

    public int getMsec() {
        return msec;
    }
}
