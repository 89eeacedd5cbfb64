/*
 * Wraps AlertDialog.Builder so the app's dialogs share one window background, picked by the static
 * themeIndex when each dialog is displayed, and keeps the built dialog so it can be closed later.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.ColorDrawable;

import com.cyratia.stracks.R;

/** An alert dialog in the app's theme and the given style. */
public class AppDialog extends AlertDialog.Builder {

    /** The themes' background colours; themeIndex picks the one of every dialog. */
    public static final int[] BACKGROUNDS =
        {android.R.color.background_dark, android.R.color.background_light, R.color.dark_cyan};
    public static int themeIndex;

    /**
     * Set only by display; close does nothing before that.
     */
    AlertDialog dialog;

    public AppDialog(Context context, int style) {
        // style is a theme resource, such as sTracksDialog.dialogStyle.
        super(context, style);
    }

    public final void setTitleText(String title) {
        setTitle(title);
    }

    /** A null label leaves the button out. */
    public final void setOkButton(String label, OnClickListener listener) {
        setPositiveButton(label, listener);
    }

    public final void setCancelButton(String label, OnClickListener listener) {
        setNegativeButton(label, listener);
    }

    public final void display(boolean cancelable) {
        dialog = setCancelable(cancelable).create();
        // The background is set after create and before show, from the theme in force at that
        // moment.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getColor(BACKGROUNDS[themeIndex])));
        dialog.show();
    }

    public final void close() {
        if (dialog != null) dialog.dismiss();
    }
}
