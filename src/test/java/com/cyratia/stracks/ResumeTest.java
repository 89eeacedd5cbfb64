package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ResumeTest extends AppTest {

    void interrupted() {
        writeTrackLog();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
            .putString("resumeInfo", "walk").commit();
    }

    @Test public void resumesAtStartAndTheServiceGoesOn() throws Exception {
        interrupted();
        start();
        assertEquals("Resume the track walk?", shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(dialog()).getTitle().equals("Resuming walk ..."));
        waitForReplay();
        assertTrue(screen(), screen().contains("walk (recording)\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km   Ascent 10 m"));
        String log = sTracksTrack.readFile(app.logFile);
        assertTrue(log, log.contains("End of Resume\n\ncount = 3\nline_count = 7\ntotal_time = 0:02:00\n"));
        assertFalse(dialog().isShowing());

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("resume walk", command.getStringExtra("command") + " " + command.getStringExtra("argument"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(TrackService.class, command).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1700000240000L);
        fix.setLatitude(48.004);
        fix.setLongitude(11.0);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        String[] lines = sTracksTrack.readFile(sTracksTrack.trackLog(app, "walk")).split("\n");
        ResumeTrackTask replay = new ResumeTrackTask(app, new int[0], new float[0], false, null, "walk", null, null, null, 0, null);
        replay.parseLogLine(lines[lines.length - 1]);
        assertEquals(1, replay.lineCount);
        assertEquals(48.004, app.lastLocation.getLatitude(), 1e-9);
    }

    @Test public void refusedResumeDiscardsTheTrack() {
        interrupted();
        start();
        File stored = app.trackStore.getFile();
        sTracksTrack.writeFile(stored, "", false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.resetMessage, shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored.exists());
        assertNull(restart().resumeInfo);
    }

    @Test public void opensATrackToViewThenStopsAndResets() throws Exception {
        start();
        File log = writeTrackLog();
        menu(1);
        DialogInterface open = dialog();
        LinearLayout view = (LinearLayout) shadowOf(dialog()).getView();
        ((Button) view.getChildAt(1)).performClick();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("walk", ((EditText) view.getChildAt(0)).getText().toString());
        ((android.app.AlertDialog) open).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForReplay();
        assertFalse(sTracksTrack.readFile(log).contains("48.003"));
        assertEquals(6, sTracksTrack.readFile(log).split("\n").length);
        assertTrue(screen(), screen().contains("walk\nTime 0:02 h   Break 0:00 h\nDistance 0.22 km"));

        app.setTrackMode(1, "walk", null);
        menu(7);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.trackStore.getFile().exists());
        assertEquals("walk", app.resumeInfo);
        menu(8);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.totalDistance, 0);
    }
}
