package com.cyratia.stracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The app started as a user starts it, its dialogs, and a track log: a broken last line, count 3. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String LOG = "#track walk\n#\n1700000000000 11.0 48.000 500 5 0 0 -9999 3 2.0 0 7 5 80 35\n"
        + "1700000060000 11.0 48.001 505 5 0 0 -9999 3 2.0 0 9 6 79 36\n#lap\n"
        + "1700000120000 11.0 48.002 510 5 0 0 -9999 3 2.0 0 8 4 78 37\n1700000180000 11.0 48.003\n";

    ActivityController<sTracksDialog> controller;
    sTracksDialog app;

    void start() {
        controller = Robolectric.buildActivity(sTracksDialog.class).setup();
        app = controller.get();
    }

    void restart() {
        controller.pause().stop().destroy();
        start();
    }

    void writeTrackLog() {
        sTracksTrack.writeFile(sTracksTrack.trackLog(RuntimeEnvironment.getApplication(), "walk"), LOG, false);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String title() {
        return shadowOf(dialog()).getTitle().toString();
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
    }

    /** Until the summary is in the app's log and the replay's last update has run. */
    void waitForReplay() throws InterruptedException {
        waitFor(() -> sTracksTrack.readFile(app.logFile).contains("min correction") && !app.resumeInProgress);
        Thread.sleep(100);
        idle();
    }

    String screen() {
        return app.statusView.getText().toString();
    }
}
