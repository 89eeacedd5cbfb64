/*
 * Wraps a horizontal ProgressBar as the view of an AppDialog. The constructor picks the light
 * Material alert theme when themeIndex is 1 and the dark one for any other value, then installs
 * the bar and an empty message. showProgress shows the dialog through display(false), and
 * setProgress then updates the bar and the message together.
 */
package dialogs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** An AppDialog with a progress bar and a message that a task moves through setProgress. */
public final class AppProgressDialog extends AppDialog {

    final ProgressBar bar;

    public AppProgressDialog(Context context) {
        super(context, themeIndex == 1 ? android.R.style.Theme_Material_Light_Dialog_Alert
                : android.R.style.Theme_Material_Dialog_Alert);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        setView(bar);
        setMessage("");
    }

    /** 0: a bar without an end, as ProgressDialog's spinner; 1: the percentage done. */
    public void setProgressStyle(int style) {
        bar.setIndeterminate(style == 0);
    }

    public void setProgressColor(int color) {
        bar.setProgressTintList(ColorStateList.valueOf(color));
        // Both tints are set, so the colour holds whichever style setProgressStyle chose, before
        // or after this call.
        bar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void showProgress() {
        display(false);
    }

    /** Called on the UI thread. */
    public void setProgress(int percent, String text) {
        // While the bar is indeterminate, it does not draw this value.
        bar.setProgress(percent);
        dialog.setMessage(text);
    }
}
