/*
 * Applies one stage of the replay's screen state as a Runnable; stage 1 relies on the maximum that
 * stage 0 sets, and stage 2 undoes what stage 0 showed.
 */
package com.cyratia.stracks;

import android.view.View;

/** The replay's stages on the screen: 0 shows the progress, 1 fills the bar, 2 closes it all. */
final class ResumeUiUpdate implements Runnable {

    final ResumeTrackTask task;
    final int stage;

    ResumeUiUpdate(ResumeTrackTask _task, int _stage) {
        task = _task;
        stage = _stage;
    }

    @Override public void run() {
        if (stage == 0) {
            // The log's size counts in kB: a 5,120-byte log with offset 0 gives a maximum of 5.
            task.progressBar.setMax(task.startOffset + (int) (task.logFile.length() / 1024));
            task.progressBar.setProgress(task.startOffset);
            task.progressBar.setVisibility(View.VISIBLE);
            // Not cancelable, so the progress dialog stays until stage 2 closes it.
            task.progressDialog.display(false);
        } else if (stage == 1) task.progressBar.setProgress(task.progressBar.getMax());
        else {
            task.progressDialog.close();
            task.progressBar.setVisibility(View.GONE);
            // A viewed track was refreshed by the task.
            if (task.resuming) task.track.refreshTrack();
        }
    }
}
