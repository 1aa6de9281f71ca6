/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the window of a call's incoming video. Video rendering is a renderer and
 * is not rebuilt: the window only takes its surface.
 */
package org.pjsip.pjsua2;

public class VideoWindow {
    private final int windowId;
    private VideoWindowHandle window;

    public VideoWindow(int windowId) {
        this.windowId = windowId;
    }

    public void setWindow(VideoWindowHandle window) {
        this.window = window;
    }
}
