/*
 * Callback with one method, run when the snack bar's action is tapped.
 */
package com.prirara.voizcall.app.java.utility.utils;

/**
 * Action of a snack bar shown by {@link Utils#showSnackBar}.
 */
public interface OnSnackBarActionClick {
    void onActionClick();
}
