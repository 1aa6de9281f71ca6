/*
 * One-method contract; false lets the host handle Back itself.
 */
package com.prirara.voizcall.app.java.utility.utils;

/**
 * Back handling of a fragment: true when it consumed Back.
 */
public interface OnBackPressListener {
    boolean onBackPressed();
}
