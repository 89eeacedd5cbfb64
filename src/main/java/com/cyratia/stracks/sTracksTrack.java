/*
 * Holds the state of the track being recorded or replayed and the files behind it, for the screen
 * subclass that draws it. Fixes enter through processLocation, which adds distance, altitude,
 * chart and local-track points and then calls recordLine; updateTime splits elapsed time into
 * moving time and breaks; performReset clears all of it. Each line is kept in fixLines and
 * appended to activeLog when one is set, and rewriteLog and refreshTrack write fixLines out again.
 * Screen updates go through a handler on the main looper, so any thread may ask for them.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import geo.TrackLocator;

/** The track half of the app's activity: the track's state, its logs and the service plumbing. */
abstract class sTracksTrack extends Activity {

    /**
     * The name line, then the #fixes marker; fix lines follow it.
     */
    static final String LOG_HEADER = "#track %s\n#fixes\n";

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not final: performReset swaps in a new one.
     */
    AltitudeCorrector altitudeCorrector = new AltitudeCorrector();
    final StatusController statusController = new StatusController();
    final TrackStore trackStore = new TrackStore();
    TrackChart trackChart;
    File logFile, crashFile, debugFile;
    String trackName;
    /** The track's log files: activeLog takes each new fix; pendingLog waits to become active. */
    File activeLog, pendingLog;
    /** The track's log lines since the last reset, for rewriteLog. */
    final List<String> fixLines = new ArrayList<>();
    /**
     * volatile, so a change made on one thread is seen on another.
     */
    volatile boolean resumeInProgress;
    boolean serviceStarted, moving;
    Location routeLocation, lastLocation;
    long lastTime, totalTime, breakTime, currentBreak;
    double totalDistance;
    int laps, satellites, maxSatellites, minSatellites, gpsAccuracy, maxGpsAccuracy;
    /**
     * The CPU values start at -100, the same value StatusController.reset restores.
     */
    float batteryLevel, maxBatteryLevel, cpuTemperature = -100, maxCpuTemperature = -100, minCpuTemperature = -100;

    /** Shows the track's state on the screen; with all set, the chart too. */
    abstract void updateDisplay(boolean all);

    /** The stored track: the track's lines, kept beside its log. */
    final class TrackStore {
        File getFile() {
            // Beside the log under the same name: track hike gives tracks/hike.trk.
            return new File(trackLog(sTracksTrack.this, trackName).getParent(), trackName + ".trk");
        }
    }

    final class StatusController {
        /**
         * Only the minimum and maximum values are reset; the current readings stay.
         */
        void reset() {
            maxSatellites = minSatellites = maxGpsAccuracy = 0;
            maxBatteryLevel = 0;
            maxCpuTemperature = minCpuTemperature = -100;
        }
    }

    static File trackLog(Context context, String name) {
        File dir = new File(context.getFilesDir(), "tracks");
        // Creates the tracks folder on every call, so a caller can write to the file straight
        // away.
        dir.mkdirs();
        return new File(dir, name + ".log");
    }

    /**
     * Synchronized on the class, so writes from the service, tasks and screen don't interleave; a
     * failed write is ignored and the caller isn't told.
     */
    static synchronized void writeFile(File file, String text, boolean append) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException ignored) {
        }
    }

    static String readFile(File file) {
        try {
            // Decoded with the platform's default charset; a missing or unreadable file gives an
            // empty string.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /** A fix as a log line, in the order that ResumeTrackTask.parseLogLine reads. */
    static String logLine(Location l, double separateAgpsError, double combinedAgpsError, double currentAltitude,
                          float vAcc, int satellites, int accuracy, float batteryLevel, float cpuTemperature) {
        // Fifteen space-separated fields; Locale.US keeps a point as the decimal mark on every
        // device, so the line splits and parses the same everywhere.
        return String.format(Locale.US, "%d %.7f %.7f %.1f %.1f %.1f %.1f %.1f %.1f %.2f %.1f %d %d %.0f %.1f",
            l.getTime(), l.getLongitude(), l.getLatitude(), l.getAltitude(), l.getAccuracy(), separateAgpsError,
            combinedAgpsError, currentAltitude, vAcc, l.getSpeed(), l.getBearing(), satellites, accuracy,
            batteryLevel, cpuTemperature);
    }

    String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    String formatHours(long millis) {
        // 5,430,000 ms gives 1:30.
        return format("%d:%02d", millis / 3600000, millis / 60000 % 60);
    }

    String formatDuration(long millis) {
        // 5,430,000 ms gives 1:30:30.
        return format("%d:%02d:%02d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60);
    }

    double getCurrentAltitude() {
        // The corrected altitude of the last fix, 0 until one is added.
        return altitudeCorrector.current;
    }

    void writeLog(String text) {
        writeFile(logFile, text + "\n", true);
    }

    /** Adds a line to the track: kept for rewriteLog and written to the active log. */
    void recordLine(String line) {
        fixLines.add(line);
        if (activeLog != null) writeFile(activeLog, line + "\n", true);
    }

    /** Adds a fix to the track: distance, breaks, altitude, the chart and the local track. */
    void processLocation(Location l, double separateAgpsError, double combinedAgpsError, double currentAltitude,
                         double distanceToLocalTrack, double distanceToTrack, float vAcc, float speed,
                         double magneticDeclination) {
        // The first fix after a reset adds no distance; the sum must come before lastLocation is
        // replaced.
        if (lastLocation != null) totalDistance += l.distanceTo(lastLocation);
        lastLocation = l;
        // Below half a metre per second the time counts as a break.
        moving = speed >= 0.5f;
        altitudeCorrector.add(l.getAltitude(), currentAltitude);
        trackChart.add(currentAltitude);
        TrackLocator.add(l);
        recordLine(logLine(l, separateAgpsError, combinedAgpsError, currentAltitude, vAcc, satellites,
            gpsAccuracy, batteryLevel, cpuTemperature));
    }

    void updateTime(long millis) {
        // The first call only sets lastTime, and a time not later than the last is dropped; e.g.
        // 10,000 then 13,000 ms while not moving adds 3,000 to breakTime.
        if (lastTime != 0 && millis > lastTime) {
            long delta = millis - lastTime;
            totalTime += delta;
            // moving comes from the latest processLocation.
            if (moving) currentBreak = 0;
            else {
                currentBreak += delta;
                breakTime += delta;
            }
        }
        lastTime = millis;
    }

    void startNewLap(int offset) {
        laps++;
        // A one-field marker line, which loadTrackFile skips.
        recordLine("#lap");
    }

    void performReset() {
        lastLocation = null;
        moving = false;
        lastTime = totalTime = breakTime = currentBreak = laps = 0;
        totalDistance = 0;
        fixLines.clear();
        // Replaced rather than cleared, which also resets its extremes.
        altitudeCorrector = new AltitudeCorrector();
        // trackChart must already be set, as onCreate does.
        trackChart.clear();
        TrackLocator.clear();
        statusController.reset();
        updateStatus();
    }

    /** Makes the track's log pending; without append, or when it is new, it starts with its header. */
    void openTrackLog(String name, boolean append) {
        trackName = name;
        pendingLog = trackLog(this, name);
        // With append on an existing file nothing is written, so its header and lines stay.
        if (!append || !pendingLog.exists()) writeFile(pendingLog, format(LOG_HEADER, name), false);
    }

    /** Writes the track's log anew from its lines, leaving out what could not be replayed. */
    void rewriteLog() {
        openTrackLog(trackName, false);
        // Header first, then the kept lines; with no lines the header is followed by one empty
        // line.
        writeFile(pendingLog, String.join("\n", fixLines) + "\n", true);
    }

    /** Reads the stored track's fixes (time, longitude, latitude ...) into the local track. */
    void loadTrackFile(File file, boolean refresh) {
        for (String line : readFile(file).split("\n")) {
            String[] values = line.split(" ");
            // Lines with fewer than three fields, such as a #lap marker or an empty line, are
            // skipped.
            if (values.length < 3) continue;
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setTime(Long.parseLong(values[0]));
            l.setLongitude(Double.parseDouble(values[1]));
            l.setLatitude(Double.parseDouble(values[2]));
            TrackLocator.add(l);
        }
        if (refresh) refreshTrack();
    }

    /** Stores the track's lines and shows the whole track. */
    void refreshTrack() {
        // Overwrites the stored track with the lines kept since the last reset.
        writeFile(trackStore.getFile(), String.join("\n", fixLines), false);
        handler.post(() -> updateDisplay(true));
    }

    void updateStatus() {
        // Posted, so this may be called off the UI thread.
        handler.post(() -> updateDisplay(false));
    }

    boolean isServiceRunning() {
        return TrackService.running;
    }

    void sendCommand(String command, String argument, String extra) {
        // serviceStarted records that this call started the service; startService delivers the
        // command to onStartCommand either way.
        if (!isServiceRunning()) serviceStarted = true;
        startService(new Intent(this, TrackService.class).putExtra("command", command).putExtra("argument", argument));
    }
}
