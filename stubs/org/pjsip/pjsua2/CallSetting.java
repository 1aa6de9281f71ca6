/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the media counts and flags of a call operation.
 */
package org.pjsip.pjsua2;

public class CallSetting {
    private long audioCount = 1;
    private long videoCount = 1;
    private long flag = 0;

    public long getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }
}
