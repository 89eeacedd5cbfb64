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
        switch (stage) {
            case 0:
                task.progressBar.setMax(task.startOffset + (int) (task.logFile.length() / 1024));
                task.progressBar.setProgress(task.startOffset);
                task.progressBar.setVisibility(View.VISIBLE);
                task.progressDialog.display(false);
                break;
            case 1:
                task.progressBar.setProgress(task.progressBar.getMax());
                break;
            default:
                task.progressDialog.close();
                task.progressBar.setVisibility(View.GONE);
                // Viewing refreshed the track already; a resumed track is stored here.
                if (task.resuming) task.track.refreshTrack();
                break;
        }
    }
}
