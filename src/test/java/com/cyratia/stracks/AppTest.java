package com.cyratia.stracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the app started as a user starts it, its dialogs and a track log. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String LOG = "#track walk\n#header\n"
        + "1700000000000 11.0 48.000 500 5 0 0 -9999 3 2.0 0 7 5 80 35\n"
        + "1700000060000 11.0 48.001 505 5 0 0 -9999 3 2.0 0 9 6 79 36\n#lap\n"
        + "1700000120000 11.0 48.002 510 5 0 0 -9999 3 2.0 0 8 4 78 37\n"
        + "1700000180000 11.0 48.003\n";

    ActivityController<sTracksDialog> controller;
    sTracksDialog app;

    sTracksDialog start() {
        controller = Robolectric.buildActivity(sTracksDialog.class).setup();
        return app = controller.get();
    }

    sTracksDialog restart() {
        controller.pause().stop().destroy();
        return start();
    }

    File writeTrackLog() {
        File log = sTracksTrack.trackLog(RuntimeEnvironment.getApplication(), "walk");
        sTracksTrack.writeFile(log, LOG, false);
        return log;
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    void menu(int id) {
        app.onOptionsItemSelected(new RoboMenuItem(id));
    }

    void menuEntry(int entry) {
        menu(0);
        shadowOf(dialog()).clickOnItem(entry);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
        Thread.sleep(100);
        idle();
    }

    /** Waits for the replay's end: the summary in the app's log and the progress bar gone. */
    void waitForReplay() throws InterruptedException {
        waitFor(() -> sTracksTrack.readFile(app.logFile).contains("min correction")
            && app.progressBar.getVisibility() != android.view.View.VISIBLE && !app.resumeInProgress);
    }

    String screen() {
        return app.statusView.getText().toString();
    }
}
