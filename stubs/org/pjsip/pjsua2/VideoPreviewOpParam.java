/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the settings of a camera preview.
 */
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window = new VideoWindowHandle();

    public VideoWindowHandle getWindow() {
        return window;
    }

    public void setWindow(VideoWindowHandle window) {
        this.window = window;
    }
}
