/*
 * Handles a click on a dialog shown by the sTracksDialog activity. The integer action fixed at
 * construction picks what the click does, except for action 12, where the index of the clicked
 * list item picks it. The branches change shared activity state held in dialog: track mode,
 * tracking state, the stored track file, the background service and the display lock. Some
 * branches chain further: action 5 opens a confirmation dialog whose Yes and No buttons carry new
 * listeners with actions 2 and 3, and others hand work to DialogActionTask or DebugTask.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import dialogs.AppDialog;
import dialogs.AppProgressDialog;

final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Fixed per instance, so one listener serves exactly one purpose; any value outside 0 to 15
     * reaches the default branch and resets the status controller.
     */
    public final int action;
    final sTracksDialog dialog;

    public DialogActionListener(sTracksDialog _dialog, int _action) {
        action = _action;
        dialog = _dialog;
    }

    @Override public final void onClick(final DialogInterface clicked_dialog, int which) {
        switch (action) {

            // Codes 0, 1, 3 and 14 take no action here.
            case 0:
            case 1:
                break;

            // Confirmed reset: clearing resumeInfo as well as deleting the stored track file
            // leaves nothing to resume from.
            case 2:
                dialog.resumeInfo = null;
                dialog.setTrackMode(0, null, null);
                dialog.trackStore.getFile().delete();
                break;

            case 3:
                break;

            // Same as code 2, except resumeInfo is kept.
            case 4:
                dialog.setTrackMode(0, null, null);
                dialog.trackStore.getFile().delete();
                break;

            // Asks for confirmation first; the reset itself runs only when Yes fires code 2, while
            // No maps to the empty code 3.
            case 5:
                AppDialog reset_dialog = new AppDialog(dialog,
                        dialog.dialogStyle);
                reset_dialog.setTitleText(dialog.resetMessage);
                reset_dialog.setOkButton(dialog.labelYes, new DialogActionListener(dialog, 2));
                reset_dialog.setCancelButton(dialog.labelNo, new DialogActionListener(dialog, 3));
                reset_dialog.display(false);
                clicked_dialog.dismiss();
                break;

            // Stops tracking and quits: the service is told to exit only if it is running, then
            // the activity finishes with RESULT_OK and exitRequested set.
            case 6:
                dialog.setTrackMode(0, null, null);
                clicked_dialog.dismiss();
                dialog.trackingState = 0;
                dialog.updateDisplay(false);
                if (dialog.isServiceRunning()) dialog.sendCommand("exit", "", null);
                dialog.setResult(Activity.RESULT_OK);
                dialog.exitRequested = true;
                dialog.finish();
                break;

            case 7:
                // The flag and the disabled lockableView together keep the lock; only the flag is
                // state the rest of the activity can read.
                dialog.displayLocked = true;
                dialog.lockableView.setEnabled(false);
                dialog.showToast("Display locked.");
                break;

            case 8:
                // Plain exit: the service is stopped only if this activity started it and
                // keepServiceRunning is off; otherwise it keeps running after finish.
                if (dialog.serviceStarted) {
                    if ((!dialog.keepServiceRunning) && (dialog.isServiceRunning())) dialog.sendCommand("exit", "", null);
                }
                dialog.setResult(Activity.RESULT_OK);
                dialog.exitRequested = true;
                dialog.finish();
                break;

            case 9:
                dialog.performReset();
                clicked_dialog.dismiss();
                break;

            case 10:
                clicked_dialog.dismiss();
                break;

            case 11:
                dialog.updateStatus();
                break;

            case 12:
                // Here which is the index of the chosen list item, e.g. 2 shows the report and 8
                // shares logs; indices outside 0 to 9 do nothing.
                switch (which) {

                    case 0:
                        dialog.showInfo();
                        break;

                    case 1:
                        dialog.showStatus();
                        break;

                    case 2:
                        dialog.showReport();
                        break;

                    case 3:
                        dialog.launchRequest(2000, null);
                        clicked_dialog.dismiss();
                        break;

                    case 4:
                        // The progress dialog is shown before DebugTask starts and is passed to
                        // it.
                        AppProgressDialog progress_dialog = new AppProgressDialog(dialog);
                        progress_dialog.setProgressStyle(0);
                        progress_dialog.setProgressColor(dialog.colorOf(R.color.dark_cyan));
                        progress_dialog.setTitleText("Program Crash ...");
                        progress_dialog.showProgress();
                        new DebugTask(dialog, progress_dialog, 0).launch();
                        break;

                    case 5:
                        dialog.showFile(dialog.crashFile, true);
                        break;

                    case 6:
                        dialog.showFile(dialog.logFile, true);
                        break;

                    case 7:
                        dialog.showFile(dialog.debugFile, true);
                        break;

                    case 8:
                        dialog.shareLogs(true);
                        break;

                    case 9:
                        new DialogActionTask(6, this).launch();
                        clicked_dialog.dismiss();
                        break;
                }
                break;

            case 13:
                new DialogActionTask(7, this).launch();
                break;

            case 14:
                break;

            case 15:
                dialog.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                break;

            default:
                dialog.statusController.reset();
                break;
        }
    }

}
