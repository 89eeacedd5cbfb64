package com.cyratia.stracks;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ResumeTest extends AppTest {

    void interrupted() {
        writeTrackLog();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
            .putString("resumeInfo", "walk").commit();
        start();
    }

    @Test public void resumesAtStartThenTheServiceGoesOn() throws Exception {
        interrupted();
        assertEquals("Resume the track walk?", title());
        click(BUTTON_POSITIVE);
        waitFor(() -> title().equals("Resuming walk ...") && dialog().isShowing());
        waitForReplay();
        assertFalse(dialog().isShowing());
        assertTrue(screen(), screen().startsWith("walk (recording)\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km   Ascent 10 m"));
        String log = sTracksTrack.readFile(app.logFile);
        assertTrue(log, log.contains("End of Resume\n\ncount = 3\nline_count = 7\ntotal_time = 0:02:00\n"));

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("resume walk", command.getStringExtra("command") + " " + command.getStringExtra("argument"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<TrackService> service = Robolectric.buildService(TrackService.class, command).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1700000240000L);
        fix.setLatitude(48.004);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        service.destroy();
        String[] lines = sTracksTrack.readFile(sTracksTrack.trackLog(app, "walk")).split("\n");
        ResumeTrackTask replay = new ResumeTrackTask(app, new int[0], new float[0], false, null, "walk", null, null, null, 0, null);
        replay.parseLogLine(lines[lines.length - 1]);
        assertEquals(1, replay.lineCount);
        assertEquals(48.004, app.lastLocation.getLatitude(), 1e-9);
    }

    @Test public void refusingToResumeDiscardsTheTrack() {
        interrupted();
        File stored = app.trackStore.getFile();
        sTracksTrack.writeFile(stored, "", false);
        click(BUTTON_NEGATIVE);
        assertEquals(app.resetMessage, title());
        click(BUTTON_POSITIVE);
        assertFalse(stored.exists());
        restart();
        assertNull(app.resumeInfo);
    }

    @Test public void viewsATrackThenStopsAndResets() throws Exception {
        start();
        writeTrackLog();
        menu(1);
        AlertDialog open = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("walk", ((EditText) shadowOf(open).getView()).getText().toString());
        open.getButton(BUTTON_NEGATIVE).performClick();
        waitForReplay();
        String log = sTracksTrack.readFile(sTracksTrack.trackLog(app, "walk"));
        assertEquals(6, log.split("\n").length);
        assertFalse(log.contains("48.003"));
        assertTrue(screen(), screen().startsWith("walk\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km"));

        app.setTrackMode(1, "walk", null);
        menu(7);
        click(BUTTON_POSITIVE);
        assertFalse(app.trackStore.getFile().exists());
        assertEquals("walk", app.resumeInfo);
        menu(8);
        click(BUTTON_POSITIVE);
        assertEquals(0, app.totalDistance, 0);
    }
}
