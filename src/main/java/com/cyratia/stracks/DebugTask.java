/*
 * Walks the remaining crash-test steps up to five, appending each to the debug file and posting
 * its percentage to the progress dialog through the main-looper handler, then always throws.
 */
package com.cyratia.stracks;

import dialogs.AppProgressDialog;
import tasks.BackgroundTask;

/** The crash test: reports its steps into the progress dialog and the debug file, then fails. */
final class DebugTask extends BackgroundTask {

    final sTracksDialog dialog;
    final AppProgressDialog progressDialog;
    final int firstStep;

    DebugTask(sTracksDialog _dialog, AppProgressDialog _progressDialog, int _firstStep) {
        dialog = _dialog;
        progressDialog = _progressDialog;
        firstStep = _firstStep;
    }

    @Override public void execute() {
        // With firstStep 2 the steps are 3, 4 and 5 at 60, 80 and 100 percent; with 5 or more it
        // throws at once.
        for (int step = firstStep + 1; step <= 5; step++) {
            // Final locals, so the posted lambda can capture this step's values.
            final String text = "Debug step " + step + " of 5";
            final int percent = 20 * step;
            sTracksTrack.writeFile(dialog.debugFile, text + "\n", true);
            dialog.handler.post(() -> progressDialog.setProgress(percent, text));
            // An interrupt only cuts the pause short; the loop goes on.
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        }
        throw new IllegalStateException("Crash test");
    }
}
