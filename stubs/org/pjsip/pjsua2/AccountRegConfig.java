/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the registration settings of an account.
 */
package org.pjsip.pjsua2;

/**
 * Holds an account's registrar URI and its registration retry, random-retry, timeout and
 * refresh-delay values in seconds as plain fields that the setters overwrite unchecked.
 */
public class AccountRegConfig {
    private String registrarUri = "";
    private long firstRetryIntervalSec = 0;
    private long retryIntervalSec = 300;
    private long randomRetryIntervalSec = 10;
    private long timeoutSec = 300;
    private long delayBeforeRefreshSec = 5;

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public long getFirstRetryIntervalSec() {
        return firstRetryIntervalSec;
    }

    public void setFirstRetryIntervalSec(long firstRetryIntervalSec) {
        this.firstRetryIntervalSec = firstRetryIntervalSec;
    }

    public long getRetryIntervalSec() {
        return retryIntervalSec;
    }

    public void setRetryIntervalSec(long retryIntervalSec) {
        this.retryIntervalSec = retryIntervalSec;
    }

    public long getRandomRetryIntervalSec() {
        return randomRetryIntervalSec;
    }

    public void setRandomRetryIntervalSec(long randomRetryIntervalSec) {
        this.randomRetryIntervalSec = randomRetryIntervalSec;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    public long getDelayBeforeRefreshSec() {
        return delayBeforeRefreshSec;
    }

    public void setDelayBeforeRefreshSec(long delayBeforeRefreshSec) {
        this.delayBeforeRefreshSec = delayBeforeRefreshSec;
    }
}
