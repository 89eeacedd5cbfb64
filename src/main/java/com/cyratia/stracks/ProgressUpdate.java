/*
 * One progress step of the track replay, run as a Runnable; the bar's value adds the task's start
 * offset, in the same kB units as the maximum that ResumeUiUpdate sets.
 */
package com.cyratia.stracks;

/** Moves the replay's progress bar to the kB read; mode 1 also shows the status text. */
final class ProgressUpdate implements Runnable {

    final ResumeTrackTask task;
    final int kbRead;
    final String status;
    final int mode;

    ProgressUpdate(ResumeTrackTask _task, int _kbRead, String _status, int _mode) {
        task = _task;
        kbRead = _kbRead;
        status = _status;
        mode = _mode;
    }

    @Override public void run() {
        task.progressBar.setProgress(task.startOffset + kbRead);
        if (mode == 1) task.statusView.setText(status);
    }
}
