package com.cyratia.stracks;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;

public class MenuTest extends AppTest {

    @Test public void infoStatusAndReportShowTheReplayedTrack() throws Exception {
        start();
        writeTrackLog();
        app.startReplay("walk", false);
        waitForReplay();
        menuEntry(0);
        assertEquals("Version 1.0", message());
        menuEntry(1);
        assertTrue(message(), message().startsWith("Satellites 8 (min 7, max 9)\nAccuracy 4 m (max 6)"));
        click(BUTTON_NEGATIVE);
        menuEntry(1);
        assertTrue(message(), message().startsWith("Satellites 8 (min 0, max 0)\nAccuracy 4 m (max 0)"));
        menuEntry(2);
        assertEquals("Time 0:02:00\nBreaks 0:00:00\nDistance 0.22 km   Ascent 10 m\nLaps 1", message());
    }

    @Test public void asksForTheDeclaredPermissions() {
        start();
        menuEntry(3);
        assertEquals(2000, shadowOf(app).getLastRequestedPermission().requestCode);
    }

    @Test public void crashTestLeavesTheCrashFileThatEntry5Shows() throws Exception {
        start();
        menuEntry(4);
        waitFor(() -> app.crashFile.exists());
        menuEntry(5);
        assertTrue(message(), message().startsWith("java.lang.IllegalStateException: Crash test"));
        menuEntry(7);
        assertTrue(message(), message().endsWith("Debug step 5 of 5\n"));
    }

    @Test public void logFilesAreShownSharedAndCleared() throws Exception {
        start();
        menuEntry(6);
        assertEquals("No file or an empty one.", message());
        for (File file : new File[] {app.crashFile, app.logFile, app.debugFile}) sTracksTrack.writeFile(file, "x", false);
        app.writeLog("hello");
        menuEntry(8);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("xhello"));
        menuEntry(9);
        waitFor(() -> title().equals("Delete the log files (9 bytes)?"));
        click(BUTTON_POSITIVE);
        waitFor(() -> !app.crashFile.exists() && !app.logFile.exists() && !app.debugFile.exists());
    }
}
