/*
 * Stand-in for pjsua2 (pjsip's Java API), which no registry here serves: a native window, here an Android Surface.
 */
package org.pjsip.pjsua2;

public class WindowHandle {
    private Object window;

    public void setWindow(Object window) {
        this.window = window;
    }
}
