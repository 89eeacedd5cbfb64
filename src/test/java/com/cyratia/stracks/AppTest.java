/*
 * Robolectric tests that drive sTracksDialog through its menus and dialogs as a user would, on a
 * walk log with three fixes, a lap marker and a short last line. Helpers build or rebuild the
 * activity, write the log only when it is absent, and click buttons or list entries. After each
 * click they idle the main looper so that posted work runs. Background work such as replay is
 * awaited by polling a condition in waitFor. Preferences and files outlive restart() within a
 * test, which the resume and settings tests depend on.
 */
package com.cyratia.stracks;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The app's jobs as a user reaches them, on a track log with a lap and a broken last line. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Full fix lines have 15 fields, but the last line has only a time and coordinates. The fixes
     * are 60000 ms apart, so the three full ones span the 0:02 h the screens expect. The text is
     * seven lines, counting the two comment lines and the lap line.
     */
    static final String LOG = "#track walk\n#\n1700000000000 11.0 48.000 500 5 0 0 -9999 3 2.0 0 7 5 80 35\n"
        + "1700000060000 11.0 48.001 505 5 0 0 -9999 3 2.0 0 9 6 79 36\n#lap\n"
        + "1700000120000 11.0 48.002 510 5 0 0 -9999 3 2.0 0 8 4 78 37\n1700000180000 11.0 48.003\n";

    /**
     * Kept so that restart can run the first activity down through pause, stop and destroy.
     */
    ActivityController<sTracksDialog> controller;
    sTracksDialog app;

    void start() {
        // setup() takes the activity through create, start and resume, so its startup dialogs
        // already exist when this returns.
        app = (controller = Robolectric.buildActivity(sTracksDialog.class).setup()).get();
    }

    void restart() {
        // What the first instance wrote to preferences and files stays, so the new instance shows
        // which settings persist.
        controller.pause().stop().destroy();
        start();
    }

    File trackLog() {
        File log = sTracksTrack.trackLog(RuntimeEnvironment.getApplication(), "walk");
        // An existing log is left as it is.
        if (!log.exists()) sTracksTrack.writeFile(log, LOG, false);
        return log;
    }

    AlertDialog dialog() {
        // Returns the dialog opened last, even after it is dismissed, so tests check isShowing
        // where that matters.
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
        // Idling runs what the click posted, such as the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int id, int... entry) {
        app.onOptionsItemSelected(new RoboMenuItem(id));
        // Each index clicks an entry of the list dialog the previous step opened, so menu(0, 1)
        // opens item 0 and picks its second entry.
        for (int i : entry) shadowOf(dialog()).clickOnItem(i);
    }

    /** Then lets what the task posted last run. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 s, and idles the looper each round
        // so callbacks from the background thread run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
        // Work posted just after the condition became true also gets to run before the test goes
        // on.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void replayed() throws InterruptedException {
        // Replay counts as finished once the app log holds its summary and resumeInProgress is
        // cleared again.
        waitFor(() -> sTracksTrack.readFile(app.logFile).contains("min correction") && !app.resumeInProgress);
    }

    String screen() {
        return app.statusView.getText().toString();
    }

    void interrupted() {
        trackLog();
        // A resumeInfo naming the track makes the next start offer to resume it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("resumeInfo", "walk").commit();
        start();
    }

    @Test public void resumesAtStartThenTheServiceGoesOn() throws Exception {
        interrupted();
        click(BUTTON_POSITIVE);
        waitFor(() -> title().equals("Resuming walk ...") && dialog().isShowing());
        replayed();
        assertFalse(dialog().isShowing());
        assertTrue(screen(), screen().startsWith("walk (recording)\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km   Ascent 10 m"));
        // count 3 is the three full fixes out of the log's seven lines, and 0:02:00 runs from the
        // first fix to the third.
        assertTrue(sTracksTrack.readFile(app.logFile).contains("End of Resume\n\ncount = 3\nline_count = 7\ntotal_time = 0:02:00\n"));

        // Resuming also asks the service to go on with the track.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("resume walk", command.getStringExtra("command") + " " + command.getStringExtra("argument"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        var service = Robolectric.buildService(TrackService.class, command).create().startCommand(0, 1);
        var fix = new android.location.Location("gps");
        fix.setTime(1700000240000L);
        fix.setLatitude(48.004);
        fix.setLongitude(11);
        fix.setSpeed(2);
        // One more fix, 60000 ms after the third and 0.001 degrees further north, like the others.
        shadowOf(service.get().gps()).simulateLocation(fix);
        service.destroy();
        // Deleting the app log makes replayed() wait for a new summary instead of matching the old
        // one.
        app.logFile.delete();
        app.startReplay("walk", false);
        replayed();
        // The distance doubles from 0.22 to 0.44 km, so the fix from the service reached the track
        // log.
        assertTrue(screen(), screen().contains("Distance 0.44 km"));
    }

    @Test public void refusingToResumeDiscardsTheTrack() {
        interrupted();
        File stored = app.trackStore.getFile();
        // Creates the store file so that its deletion can be checked.
        sTracksTrack.writeFile(stored, "", false);
        click(BUTTON_NEGATIVE);
        assertEquals(app.resetMessage, title());
        click(BUTTON_POSITIVE);
        assertFalse(stored.exists());
        restart();
        // Declining cleared resumeInfo in preferences, so a fresh start no longer offers to
        // resume.
        assertNull(app.resumeInfo);
    }

    @Test public void viewedTrackShowsInTheMenuThenStopsAndResets() throws Exception {
        start();
        File log = trackLog();
        menu(1, 0);
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(BUTTON_NEGATIVE).performClick();
        replayed();
        // The log holds seven lines at the start; after viewing, one line is expected to be gone.
        assertEquals(6, sTracksTrack.readFile(log).split("\n").length);
        assertTrue(screen(), screen().startsWith("walk\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km"));
        menu(0, 0);
        assertEquals("Version 1.0", message());
        menu(0, 1);
        // The minimum and maximum come from the replayed fixes, 7 and 9 satellites and accuracy up
        // to 6 m.
        assertTrue(message(), message().startsWith("Satellites 8 (min 7, max 9)\nAccuracy 4 m (max 6)"));
        click(BUTTON_NEGATIVE);
        menu(0, 1);
        // After the negative button, the minima and maxima read 0 while the averages 8 and 4 stay.
        assertTrue(message(), message().startsWith("Satellites 8 (min 0, max 0)\nAccuracy 4 m (max 0)"));
        menu(0, 2);
        // One lap is expected, matching the single #lap line.
        assertEquals("Time 0:02:00\nBreaks 0:00:00\nDistance 0.22 km   Ascent 10 m\nLaps 1", message());

        app.setTrackMode(1, "walk", null);
        menu(7);
        click(BUTTON_POSITIVE);
        assertFalse(app.trackStore.getFile().exists());
        // Confirming menu 7 removes the store file but keeps walk as resumeInfo.
        assertEquals("walk", app.resumeInfo);
        menu(8);
        click(BUTTON_POSITIVE);
        assertEquals(0, app.totalDistance, 0);
    }

    @Test public void exitStopsTheRunningServiceLeaveKeepsIt() {
        start();
        var service = Robolectric.buildService(TrackService.class).create();
        app.onBackPressed();
        click(BUTTON_POSITIVE);
        service.destroy();
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(app).getResultCode());
        assertEquals("exit", shadowOf(app).getNextStartedService().getStringExtra("command"));
        restart();
        app.onBackPressed();
        click(BUTTON_NEGATIVE);
        assertTrue(app.isFinishing());
        // Leaving finishes the activity without sending the service any command.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test public void locksTheDisplay() {
        start();
        menu(6);
        click(BUTTON_POSITIVE);
        assertFalse(app.lockableView.isEnabled());
    }

    @Test public void batterySaverWarningOpensItsSettings() {
        // Power save is set before start so that the warning appears as the first dialog.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.PowerManager.class)).setIsPowerSaveMode(true);
        start();
        click(BUTTON_POSITIVE);
        assertEquals("android.settings.BATTERY_SAVER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Checks the options of these ids in the menu item's dialog. */
    void options(int item, int... ids) {
        menu(item);
        for (int id : ids) ((CompoundButton) dialog().findViewById(id)).setChecked(true);
    }

    /** The check box or the minutes field after the id's radio buttons. */
    <T> T after(int id) {
        // The cast is unchecked, so a wrong T fails only where the result is used, and it depends
        // on the option's row holding its box or field third.
        return (T) ((ViewGroup) dialog().findViewById(id).getParent()).getChildAt(2);
    }

    void gpsOff(String minutes) {
        options(4, 2);
        this.<EditText>after(2).setText(minutes);
        click(BUTTON_POSITIVE);
    }

    @Test public void themeUnitsAndGpsTimeChangeTheScreenAndStay() {
        start();
        options(2, 3001, 4001);
        click(BUTTON_POSITIVE);
        options(3, 2001);
        this.<CompoundButton>after(2001).setChecked(true);
        click(BUTTON_POSITIVE);
        gpsOff("5");
        // A valid 5 sends disable to the service.
        assertEquals("disable", shadowOf(app).getNextStartedService().getStringExtra("argument"));
        // The assertion after restart still shows 5 min, so the non-numeric entry left the setting
        // as it was.
        gpsOff("five");
        restart();
        assertEquals(app.getColor(android.R.color.background_light), ((android.graphics.drawable.ColorDrawable) app.lockableView.getBackground()).getColor());
        assertEquals(android.R.style.Theme_Holo_Light_Dialog, app.dialogStyle);
        // The screen after restart shows imperial units and the 5 min off time, read back from
        // saved settings.
        assertTrue(screen(), screen().endsWith("Distance 0.00 mi   Ascent 0 ft\nPace 0.0 min/mi   Laps 0\nGPS on, off time 5 min"));
    }

    @Test public void waypointPhotoStartsTheCamera() {
        start();
        menu(5);
        click(BUTTON_POSITIVE);
        var camera = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(9000, camera.requestCode);
        // The stub FileProvider appends the absolute path to the authority, so the expected Uri is
        // that authority followed by photoDir and the file name.
        assertEquals("content://com.cyratia.stracks.fileprovider" + app.photoDir + "/waypoint.jpg",
            camera.intent.getParcelableExtra("output").toString());
        // The waypoint dialog is closed once the camera starts.
        assertFalse(dialog().isShowing());
    }

    @Test public void permissionsCrashTestAndLogFiles() throws Exception {
        start();
        menu(0, 3);
        assertEquals(2000, shadowOf(app).getLastRequestedPermission().requestCode);
        menu(0, 6);
        assertEquals("No file or an empty one.", message());
        app.writeLog("hello");
        menu(0, 4);
        // The crash file does not appear at once, so the test waits for it.
        waitFor(() -> app.crashFile.exists());
        menu(0, 5);
        assertTrue(message(), message().startsWith("java.lang.IllegalStateException: Crash test"));
        menu(0, 7);
        assertTrue(message(), message().endsWith("Debug step 5 of 5\n"));
        menu(0, 8);
        // The send goes through a chooser, and the inner intent's text starts with the app log
        // followed by the crash.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("hello\njava.lang.IllegalStateException"));
        menu(0, 9);
        waitFor(() -> title().startsWith("Delete the log files ("));
        click(BUTTON_POSITIVE);
        // The three files vanish only after confirming, and the test waits for all of them.
        waitFor(() -> !app.crashFile.exists() && !app.logFile.exists() && !app.debugFile.exists());
    }
}
