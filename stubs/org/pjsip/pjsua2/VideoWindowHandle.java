/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: the handle of a video window.
 */
package org.pjsip.pjsua2;

public class VideoWindowHandle {
    private final WindowHandle handle = new WindowHandle();

    public WindowHandle getHandle() {
        return handle;
    }
}
