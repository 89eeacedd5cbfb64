/*
 * Runs the log-file dialog's two codes as a background task: it sums or deletes the crash, log and
 * debug files, then posts the question or the toast back through the main-looper handler.
 */
package com.cyratia.stracks;

import java.io.File;

import tasks.BackgroundTask;

/** The log files' clearing: code 6 measures them and asks (yes is action 13), code 7 deletes them. */
final class DialogActionTask extends BackgroundTask {

    final int code;
    final DialogActionListener listener;

    DialogActionTask(int _code, DialogActionListener _listener) {
        code = _code;
        listener = _listener;
    }

    @Override public void execute() {
        final sTracksDialog dialog = listener.dialog;
        long bytes = 0;
        for (File file : new File[] {dialog.crashFile, dialog.logFile, dialog.debugFile}) {
            // A missing file has length 0, so it adds nothing to the count.
            if (code == 6) bytes += file.length();
            else file.delete();
        }
        final String question = "Delete the log files (" + bytes + " bytes)?";
        dialog.handler.post(() -> {
            if (code == 6) dialog.ask(question, null, null, dialog.labelYes, dialog.action(13), dialog.labelNo, null);
            else dialog.showToast("Log files deleted.");
        });
    }
}
