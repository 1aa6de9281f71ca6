/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the camera preview. The camera is a device and is not rebuilt: the preview
 * only takes its window and its started state.
 */
package org.pjsip.pjsua2;

public class VideoPreview {
    private final int deviceId;
    private VideoWindowHandle window;
    private boolean started;

    public VideoPreview(int deviceId) {
        this.deviceId = deviceId;
    }

    public void start(VideoPreviewOpParam param) {
        window = param.getWindow();
        started = true;
    }

    public void stop() {
        started = false;
    }
}
