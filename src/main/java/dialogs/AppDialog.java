package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.cyratia.stracks.R;

/** An alert dialog in the app's theme: built step by step, then shown by display(). */
public class AppDialog {

    /** The theme's background colours; themeIndex picks one for every dialog. */
    public static final int[] BACKGROUNDS = {R.color.theme_dark, R.color.theme_light, R.color.dark_cyan};
    public static int themeIndex = 0;

    final Context context;
    final AlertDialog.Builder builder;
    AlertDialog dialog;

    public AppDialog(Context context, int style) {
        this.context = context;
        builder = new AlertDialog.Builder(context, style);
    }

    public final void setTitleText(String title) {
        builder.setTitle(title);
    }

    public final void setMessage(String message) {
        builder.setMessage(message);
    }

    public final void setView(View view) {
        builder.setView(view);
    }

    public final void setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
    }

    /** A null label leaves the button out. */
    public final void setOkButton(String label, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(label, listener);
    }

    public final void setCancelButton(String label, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(label, listener);
    }

    public final void display(boolean cancelable) {
        dialog = builder.setCancelable(cancelable).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getColor(BACKGROUNDS[themeIndex])));
        dialog.show();
    }

    public final void close() {
        if (dialog != null) dialog.dismiss();
    }
}
