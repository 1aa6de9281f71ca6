/*
 * Stand-in for the SpotsDialog library, which no registry here serves: a modal dialog with an
 * indeterminate progress spinner, built with the caller's theme.
 */
package dmax.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends Dialog {
    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        // A stock spinner replaces the library's animated row of spots.
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }
}
