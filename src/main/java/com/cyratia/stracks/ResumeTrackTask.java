/*
 * Rebuilds a track in the background by replaying a saved log file through sTracksTrack, then
 * either resumes recording or rewrites the log and refreshes the track. execute reloads the saved
 * track file if it exists and opens the track log, then reads the old log line by line.
 * parseLogLine turns each data line into a Location plus extra values and passes them to
 * processLocation, while "#lap" lines start a new lap. Progress and stage changes are posted to
 * track.handler as ProgressUpdate and ResumeUiUpdate objects, and resumeInProgress stays true for
 * the whole replay.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.location.LocationManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import dialogs.AppDialog;
import geo.TrackLocator;
import tasks.BackgroundTask;

final class ResumeTrackTask extends BackgroundTask {

    final sTracksTrack track;
    /**
     * Parallel arrays: calibrationCounts holds ascending lineCount boundaries and
     * calibrationValues the altitude offset reached at the end of each segment, so the values
     * array needs at least as many entries as the counts array.
     */
    final int[] calibrationCounts;
    final float[] calibrationValues;
    final boolean resuming;
    final File trackFile;
    final String trackName;
    final File logFile;
    final ProgressBar progressBar;
    final TextView statusView;
    final int startOffset;
    final AppDialog progressDialog;

    /**
     * Counts the data lines that reach the end of parseLogLine; it drives the calibration lookup.
     */
    int lineCount = 0;
    /**
     * Segment index last logged, so a calibration log entry is written only when the segment
     * changes.
     */
    int lastCalibrationIndex = -1;

    ResumeTrackTask(sTracksTrack _track, int[] _calibrationCounts, float[] _calibrationValues,
                    boolean _resuming, File _trackFile, String _trackName, File _logFile,
                    ProgressBar _progressBar, TextView _statusView, int _startOffset,
                    AppDialog _progressDialog) {
        this.track = _track;
        this.calibrationCounts = _calibrationCounts;
        this.calibrationValues = _calibrationValues;
        this.resuming = _resuming;
        this.trackFile = _trackFile;
        this.trackName = _trackName;
        this.logFile = _logFile;
        this.progressBar = _progressBar;
        this.statusView = _statusView;
        this.startOffset = _startOffset;
        this.progressDialog = _progressDialog;
    }

    @Override
    public final void execute() {

        // Stage 0 of the UI update is posted only when resuming.
        if (resuming)
            track.handler.post(new ResumeUiUpdate(this, 0));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }

        if (trackFile != null && trackFile.exists())
            track.loadTrackFile(trackFile, false);

        // activeLog stays cleared during the replay and is set again from pendingLog only at the
        // end of execute.
        track.resumeInProgress = true;
        track.activeLog = null;
        track.openTrackLog(trackName, true);
        track.updateStatus();
        track.trackChart.clear();

        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }

        FileReader log_reader;
        BufferedReader buffered_reader;
        int line_count = 0;
        int bytes_read = 0;
        String line;

        try {

            // Read the old log file line by line

            log_reader = new FileReader(logFile);
            buffered_reader = new BufferedReader(log_reader);
            // The first two lines are read and discarded and the loop starts with the third;
            // line_count already includes the two skipped lines.
            line = buffered_reader.readLine();
            line_count++;
            line = buffered_reader.readLine();
            line_count++;
            line = buffered_reader.readLine();
            while (line != null) {
                line_count++;

                // Adds one byte per line for the newline, so the total matches the file size when
                // each line ends in a single newline character.
                bytes_read += line.length()+1;

                // Process line contents

                if (line.length() > 0) {
                    // Lines starting with '#' are markers, and only "#lap" is acted on; empty
                    // lines are skipped.
                    if (line.charAt(0) != '#') parseLogLine(line);
                    else if (line.equals("#lap")) track.startNewLap(0);
                }
                line = buffered_reader.readLine();
                // The next line is read before this check, so progress is posted every 100 lines
                // and once more after the last one; e.g. a distance of 1234 m shows as "  1 km".
                if ((line == null) || (line_count % 100 == 0)) {
                    String status_string = track.formatHours(track.totalTime) + " h          ";
                    if (track.totalDistance < 1000)
                        status_string += track.format("%3.0f m", track.totalDistance);
                    else
                        status_string += track.format("%3.0f km", track.totalDistance / 1000);
                    status_string += track.format("          %4.0f m", track.getCurrentAltitude());

                    // Whole kilobytes, rounded down: 2047 bytes give 1.
                    final int kb_read = bytes_read / 1024;
                    track.handler.post(new ProgressUpdate(this, kb_read, status_string, 1));
                }
            }
            // Stage 1 is posted only when the whole file was read; an IOException skips it and is
            // only logged.
            track.handler.post(new ResumeUiUpdate(this, 1));
            log_reader.close();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        catch (IOException e) {
            track.writeLog(e.toString());
        }
        track.writeLog("");
        track.writeLog("End of Resume");
        track.writeLog("");
        // lineCount counts data lines that finished parsing, while line_count counts every line
        // read, including the two skipped ones and the markers.
        track.writeLog("count = " + lineCount);
        track.writeLog("line_count = " + line_count);
        track.writeLog("total_time = " + track.formatDuration(track.totalTime));
        track.writeLog("break_time = " + track.formatDuration(track.breakTime));
        track.writeLog("current_break = " + track.formatDuration(track.currentBreak));
        track.writeLog("");
        track.writeLog(track.format("total ascent   = %.2f", track.altitudeCorrector.totalAscent(2)));
        track.writeLog(track.format("max correction = %.2f", track.altitudeCorrector.maxCorrection()));
        track.writeLog(track.format("min correction = %.2f", track.altitudeCorrector.minCorrection()));
        track.writeLog("");

        // When resuming, the service is told to resume under trackName; otherwise both log
        // references are cleared before rewriteLog and refreshTrack run.
        if (resuming)
            track.sendCommand("resume", trackName, null);
        else {
            track.activeLog = null;
            track.pendingLog = null;
            track.rewriteLog();
            track.refreshTrack();
        }
        track.activeLog = track.pendingLog;

        track.resumeInProgress = false;
        // The final stage 2 update is posted after resumeInProgress is cleared.
        track.handler.post(new ResumeUiUpdate(this, 2));
    }

    // Parses one log line; on a parse error the remaining values keep their defaults
    // and the line is still processed.
    final void parseLogLine(String _line) {

        // These are the defaults for any field that is not reached; a cpu_temperature of -100
        // means no reading.
        long millis = 0;
        double longitude = 0;
        double latitude = 0;
        double v_alt = 0;
        float h_acc = 0;
        double separate_agps_error = 0;
        double combined_agps_error = 0;
        double current_altitude = 0;
        float speed = 0;
        float v_acc = 0;
        int satellites = 0;
        int accuracy = 0;
        float battery_level = 0;
        float cpu_temperature = -100;

        try {
            // Fields are separated by spaces in a fixed order, ending with satellites, accuracy,
            // battery and temperature. Up to satellites each field must be followed by a space, or
            // the method returns at once, skipping the line without counting it. Later fields may
            // end the line.
            int t_index = _line.indexOf(" ", 0);
            if (t_index == -1) return;
            millis = Long.parseLong(_line.substring(0, t_index));
            int long_index = _line.indexOf(" ", t_index+1);
            if (long_index == -1) return;
            longitude = Double.parseDouble(_line.substring(t_index+1, long_index));
            int lat_index = _line.indexOf(" ", long_index+1);
            if (lat_index == -1) return;
            latitude = Double.parseDouble(_line.substring(long_index+1, lat_index));
            int alt_index = _line.indexOf(" ", lat_index+1);
            if (alt_index == -1) return;
            v_alt = Double.parseDouble(_line.substring(lat_index+1, alt_index));
            int hacc_index = _line.indexOf(" ", alt_index+1);
            if (hacc_index == -1) return;
            h_acc = Float.parseFloat(_line.substring(alt_index+1, hacc_index));
            int separate_agps_error_index = _line.indexOf(" ", hacc_index+1);
            if (separate_agps_error_index == -1) return;
            separate_agps_error = Double.parseDouble(_line.substring(hacc_index+1, separate_agps_error_index));
            int combined_agps_error_index = _line.indexOf(" ", separate_agps_error_index+1);
            if (combined_agps_error_index == -1) return;
            combined_agps_error = Double.parseDouble(_line.substring(separate_agps_error_index+1, combined_agps_error_index));
            int current_altitude_index = _line.indexOf(" ", combined_agps_error_index+1);
            if (current_altitude_index == -1) return;
            current_altitude = Double.parseDouble(_line.substring(combined_agps_error_index+1, current_altitude_index));

            // linear altitude calibration between the given line counts
            if (calibrationCounts.length > 0) {
                // Finds the first boundary above lineCount and ramps linearly from 0 at the
                // previous boundary to that segment's value; e.g. counts {100, 300} with values
                // {5, 10}: lineCount 50 gives 50*5/100 = 2.5, lineCount 200 gives (200-100)*10/200
                // = 5, and from 300 on delta is 0.
                int i = 0;
                while (i < calibrationCounts.length && lineCount >= calibrationCounts[i]) i++;
                double delta = 0;
                if (i < calibrationCounts.length) {
                    int start_index = i > 0 ? calibrationCounts[i-1] : 0;
                    int delta_index = calibrationCounts[i]-start_index;
                    delta = (lineCount-start_index)*calibrationValues[i]/delta_index;
                }
                if (i != lastCalibrationIndex) {
                    track.writeLog(track.format("calibration: count = %d i = %d delta = %.6f",
                        lineCount, i, delta));
                    lastCalibrationIndex = i;
                }
                // -9999 marks a missing current altitude: no offset is added and v_alt is used in
                // its place.
                if (current_altitude != -9999) current_altitude = current_altitude+delta;
            }
            if (current_altitude == -9999)
                current_altitude = v_alt;
            int vacc_index = _line.indexOf(" ", current_altitude_index+1);
            if (vacc_index == -1) return;
            v_acc = Float.parseFloat(_line.substring(current_altitude_index+1, vacc_index));
            int speed_index = _line.indexOf(" ", vacc_index+1);
            if (speed_index == -1) return;
            speed = Float.parseFloat(_line.substring(vacc_index+1, speed_index));
            int heading_index = _line.indexOf(" ", speed_index+1);
            if (heading_index == -1) return;
            // the heading is parsed but not used
            Float.parseFloat(_line.substring(speed_index+1, heading_index));
            int satellites_index = _line.indexOf(" ", heading_index+1);
            if (satellites_index == -1) return;
            satellites = Integer.parseInt(_line.substring(heading_index+1, satellites_index));
            int accuracy_index = _line.indexOf(" ", satellites_index+1);
            // If accuracy ends the line, the battery substring starts past the end and throws; the
            // catch leaves battery at 0 and temperature at -100.
            if (accuracy_index == -1) accuracy_index = _line.length();
            accuracy = Integer.parseInt(_line.substring(satellites_index+1, accuracy_index));
            int battery_index = _line.indexOf(" ", accuracy_index+1);
            if (battery_index == -1) battery_index = _line.length();
            battery_level = Float.parseFloat(_line.substring(accuracy_index+1,
                battery_index));
            int temp_index = _line.indexOf(" ", battery_index+1);
            cpu_temperature = Float.parseFloat(_line.substring(battery_index+1,
                temp_index==-1 ? _line.length() : temp_index));
        } catch (Exception e) {
            track.writeLog(e.toString());
        }

        // An accuracy above 2000 is stored as 0.
        if (accuracy > 2000)
            accuracy = 0;
        // A negative horizontal accuracy skips location processing, but the line is still counted
        // and the status fields below are still updated.
        if (h_acc >= 0) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setTime(millis);
            l.setLongitude(longitude);
            l.setLatitude(latitude);
            l.setAltitude(v_alt);
            l.setAccuracy(h_acc);
            l.setSpeed(speed);
            // Declination is passed as 0 during replay.
            double magnetic_declination = 0;

            // Distance from this point to the nearest location found by TrackLocator.
            double distance_to_local_track = l.distanceTo(TrackLocator.nearestLocation(l));

            // Stays -9999 when no routeLocation is set.
            double distance_to_track = -9999;
            if (track.routeLocation != null)
                distance_to_track = l.distanceTo(track.routeLocation);

            // Process new location data

            track.processLocation(l, separate_agps_error, combined_agps_error, current_altitude,
                distance_to_local_track, distance_to_track,
                v_acc, speed, magnetic_declination);
        }
        lineCount++;
        // Zero satellites leave the satellite fields unchanged; a minSatellites of 0 means unset,
        // so the first nonzero count becomes the minimum.
        if (satellites > 0) {
            track.satellites = satellites;
            if (satellites > track.maxSatellites)
                track.maxSatellites = satellites;
            if (satellites < track.minSatellites || track.minSatellites == 0)
                track.minSatellites = satellites;
        }
        // Unlike satellites, accuracy and battery are always overwritten, even with their default
        // of 0.
        track.gpsAccuracy = accuracy;
        if (accuracy > track.maxGpsAccuracy)
            track.maxGpsAccuracy = accuracy;
        track.batteryLevel = battery_level;
        if (battery_level > track.maxBatteryLevel)
            track.maxBatteryLevel = battery_level;
        // Only a real temperature is recorded; a minCpuTemperature of -100 means no minimum yet.
        if (cpu_temperature > -100) {
            track.cpuTemperature = cpu_temperature;
            if (cpu_temperature > track.maxCpuTemperature)
                track.maxCpuTemperature = cpu_temperature;
            if (track.minCpuTemperature == -100 || cpu_temperature < track.minCpuTemperature)
                track.minCpuTemperature = cpu_temperature;
        }
        // A millis of 0, as left when the first field fails to parse, does not move the track
        // time.
        if (millis != 0)
            track.updateTime(millis);
    }
}
