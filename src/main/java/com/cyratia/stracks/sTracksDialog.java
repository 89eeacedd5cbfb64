/*
 * Runs the app's screen: onCreate sets up the files, a crash handler, the views and the saved
 * settings, then may ask about battery saver and resuming the last track. The menu opens dialogs
 * through ask, list and options, whose buttons are numbered DialogActionListener actions or
 * DialogClickHandler modes. Settings are written by saveConfig on pause and whenever the track
 * mode changes, and updateDisplay turns the track's totals into the status text.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import dialogs.AppDialog;
import dialogs.AppProgressDialog;

/** The app's screen, its dialogs and its settings, over the track half in sTracksTrack. */
public final class sTracksDialog extends sTracksTrack {

    /**
     * distances() scales by distanceUnits, updateDisplay by speedUnits or paceUnits; each starts
     * at factor 1.0.
     */
    final Units distanceUnits = new Units(), speedUnits = new Units(), paceUnits = new Units();
    final String fileProviderAuthority = "com.cyratia.stracks.fileprovider";
    Context appContext;
    File photoDir;
    TextView statusView;
    ProgressBar progressBar;
    View lockableView;
    /**
     * Read once from string resources in onCreate.
     */
    String resetMessage, labelYes, labelNo;
    // settings, kept by saveConfig
    int themeIndex, styleIndex, unitSystem;
    boolean unitOptionChecked;
    float gpsOffTime;
    String resumeInfo;

    /**
     * Runtime state, not saved; gpsMode 1 shows the GPS as off in updateDisplay.
     */
    int dialogStyle, trackMode, trackingState, gpsMode;
    Location lastGpsFix;
    boolean displayLocked, exitRequested, keepServiceRunning;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        appContext = getApplicationContext();
        // All three logs live in the app's private files directory.
        logFile = new File(getFilesDir(), "log.txt");
        final File crash = crashFile = new File(getFilesDir(), "crash.txt");
        debugFile = new File(getFilesDir(), "debug.txt");
        photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The previous handler is kept so the crash still reaches the default handling after its
        // trace is saved; writing without append leaves only the latest crash in crash.txt.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            writeFile(crash, trace.toString(), false);
            if (previous != null) previous.uncaughtException(thread, e);
        });
        // The layout must be set before findViewById, and trackChart before performReset, which
        // clears it.
        setContentView(R.layout.main);
        statusView = findViewById(R.id.status);
        progressBar = findViewById(R.id.progress);
        lockableView = findViewById(R.id.lockable);
        trackChart = findViewById(R.id.chart);
        resetMessage = getString(R.string.reset_message);
        labelYes = getString(R.string.yes);
        labelNo = getString(R.string.no);
        // Defaults on first start: theme, style and unit system 0, speed rather than pace, GPS off
        // time 0 and no track to resume.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        themeIndex = settings.getInt("theme", 0);
        styleIndex = settings.getInt("style", 0);
        unitSystem = settings.getInt("units", 0);
        unitOptionChecked = settings.getBoolean("pace", false);
        gpsOffTime = settings.getFloat("gpsOffTime", 0);
        resumeInfo = settings.getString("resumeInfo", null);
        // Needs lockableView and statusView, so it follows their lookup.
        applyTheme();
        // Runs the units dialog's click handler without showing the dialog, so the saved unit
        // settings take effect at start.
        unitsHandler().onClick(null, 0);
        if (getSystemService(PowerManager.class).isPowerSaveMode())
            ask(null, getString(R.string.battery_saver), null, "Settings", action(15), "OK", action(14));
        // Offered only when the saved track's log still exists; yes replays it and resumes
        // recording.
        if (resumeInfo != null && trackLog(this, resumeInfo).exists())
            ask(getString(R.string.resume_question, resumeInfo), null, null, labelYes,
                (d, which) -> startReplay(resumeInfo, true), labelNo, action(5));
    }

    @Override protected void onPause() {
        super.onPause();
        saveConfig();
    }

    void saveConfig() {
        // apply() writes the preferences asynchronously.
        getSharedPreferences("settings", MODE_PRIVATE).edit().putInt("theme", themeIndex)
            .putInt("style", styleIndex).putInt("units", unitSystem).putBoolean("pace", unitOptionChecked)
            .putFloat("gpsOffTime", gpsOffTime).putString("resumeInfo", resumeInfo).apply();
    }

    /** Mode 0 leaves tracking; another mode records the named track. */
    void setTrackMode(int mode, String name, File log) {
        trackMode = mode;
        // A recorded track's name becomes resumeInfo, so the next start offers it; mode 0 keeps
        // the old resumeInfo.
        if (mode != 0) trackName = resumeInfo = name;
        keepServiceRunning = mode != 0;
        // A null log keeps the lines in fixLines without writing them to any file.
        activeLog = log;
        // Saved at once instead of waiting for onPause.
        saveConfig();
        updateStatus();
    }

    /** Replays the track's log: resuming hands it to the service after. */
    void startReplay(String name, boolean resuming) {
        File log = trackLog(this, name);
        if (!log.exists()) {
            showToast("No log " + name);
            return;
        }
        // Clears the previous track before the replay fills it again.
        performReset();
        // Both branches set trackName, which trackStore.getFile() below needs.
        if (resuming) setTrackMode(1, name, null);
        else trackName = name;
        AppProgressDialog progress = new AppProgressDialog(this);
        progress.setProgressStyle(0);
        progress.setProgressColor(colorOf(R.color.dark_cyan));
        progress.setTitleText("Resuming " + name + " ...");
        // The replay itself runs in ResumeTrackTask; this method only prepares the track and the
        // dialog.
        new ResumeTrackTask(this, new int[0], new float[0], resuming, trackStore.getFile(), name, log,
            progressBar, statusView, 0, progress).launch();
    }

    void applyTheme() {
        // Static, so every AppDialog displayed after this takes the theme's background; themeIndex
        // must index BACKGROUNDS, 0 to 2.
        AppDialog.themeIndex = themeIndex;
        boolean light = themeIndex == 1;
        // Style 0 picks the Material alert themes, any other the Holo ones; theme 1 is the light
        // variant.
        dialogStyle = styleIndex == 0
            ? (light ? android.R.style.Theme_Material_Light_Dialog_Alert : android.R.style.Theme_Material_Dialog_Alert)
            : (light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog);
        lockableView.setBackgroundColor(colorOf(AppDialog.BACKGROUNDS[themeIndex]));
        statusView.setTextColor(light ? Color.BLACK : Color.WHITE);
    }

    String distances() {
        // Unit system 0 is metric; any other value is labelled in miles and feet.
        String[] units = unitSystem == 0 ? new String[] {"km", "m"} : new String[] {"mi", "ft"};
        // totalDistance is in metres, so 12,345 m with factor 1.0 shows 12.35 km; the ascent
        // counts climbs of more than 2 m.
        return format("Distance %.2f %s   Ascent %.0f %s", totalDistance / 1000 * distanceUnits.largeUnitFactor,
            units[0], altitudeCorrector.totalAscent(2) * distanceUnits.smallUnitFactor, units[1]);
    }

    @Override void updateDisplay(boolean all) {
        double km = totalDistance / 1000, minutes = totalTime / 60000.0;
        // Pace: 30 min over 6 km gives 5.0 min/km; speed: 6 km in 30 min gives 12.0 km/h; no
        // distance or no time shows 0.
        String speed = unitOptionChecked
            ? format("Pace %.1f min/%s", km > 0 ? minutes / km / paceUnits.largeUnitFactor : 0, unitSystem == 0 ? "km" : "mi")
            : format("Speed %.1f %s", minutes > 0 ? km * speedUnits.largeUnitFactor * 60 / minutes : 0,
                unitSystem == 0 ? "km/h" : "mph");
        statusView.setText(format("%s\nTime %s h   Break %s h\n%s\n%s   Laps %d\nGPS %s, off time %s",
            trackName == null ? "No track" : trackName + (trackMode == 0 ? "" : " (recording)"),
            formatHours(totalTime), formatHours(breakTime), distances(), speed, laps, gpsMode == 1 ? "off" : "on",
            gpsOffTime == 0 ? "until resumed" : format("%.0f min", gpsOffTime)));
        // Only a full update redraws the chart.
        if (all) trackChart.invalidate();
    }

    int colorOf(int id) {
        return getColor(id);
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns current unchanged when the trimmed text isn't a number, so a bad entry keeps the old
     * setting.
     */
    float parseFloatValue(CharSequence text, float current) {
        try {
            return Float.parseFloat(text.toString().trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /**
     * A new listener for every call, carrying this dialog and the action number.
     */
    DialogActionListener action(int action) {
        return new DialogActionListener(this, action);
    }

    /** Shows a dialog with a message or a view; a null label leaves its button out. */
    void ask(String title, String message, View view, String ok, DialogInterface.OnClickListener onOk,
             String cancel, DialogInterface.OnClickListener onCancel) {
        AppDialog dialog = new AppDialog(this, dialogStyle);
        dialog.setTitleText(title);
        dialog.setOkButton(ok, onOk);
        dialog.setCancelButton(cancel, onCancel);
        dialog.setMessage(message).setView(view);
        // Cancelable, so back dismisses it without either button's listener running.
        dialog.display(true);
    }

    void list(String[] items, DialogInterface.OnClickListener listener) {
        AppDialog dialog = new AppDialog(this, dialogStyle);
        dialog.setItems(items, listener);
        dialog.display(true);
    }

    void options(String title, View view, DialogClickHandler onOk) {
        // Cancel maps to action 0, as the plain No and OK buttons of other dialogs do.
        ask(title, null, view, "OK", onOk, "Cancel", action(0));
    }

    /**
     * Button ids run from firstId and checked is an index, so radios(3000, themes, 1) checks id
     * 3001; distinct firstIds keep two groups in one dialog apart.
     */
    RadioGroup radios(int firstId, int labels, int checked) {
        RadioGroup group = new RadioGroup(this);
        String[] texts = getResources().getStringArray(labels);
        for (int i = 0; i < texts.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(firstId + i);
            button.setText(texts[i]);
            group.addView(button);
        }
        group.check(firstId + checked);
        return group;
    }

    /** The units dialog's radios and check box as the settings are; its click applies them. */
    DialogClickHandler unitsHandler() {
        RadioGroup group = radios(2000, R.array.units, unitSystem);
        CheckBox pace = new CheckBox(this);
        pace.setText("Pace");
        pace.setChecked(unitOptionChecked);
        // The pace box sits inside the radio group, so both show as one view.
        group.addView(pace);
        return new DialogClickHandler(this, group, pace, 1);
    }

    @Override public void onBackPressed() {
        ask("Exit or leave the service running?", null, null, "Exit", action(6), "Leave", action(8));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        String[] labels = getResources().getStringArray(R.array.screen_menu);
        // Each item's id is its position in screen_menu, which the switch below follows.
        for (int i = 0; i < labels.length; i++) menu.add(0, i, i, labels[i]);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                list(getResources().getStringArray(R.array.menu), action(12));
                break;
            case 1:
                // The track logs' list shows over the dialog; a tap fills in the name.
                final EditText name = new EditText(this);
                ask("Open track", null, name, "Resume", (d, which) -> startReplay(name.getText().toString(), true),
                    "View", (d, which) -> startReplay(name.getText().toString(), false));
                // An empty name gives a path inside the tracks folder, whose parent is the folder
                // itself; only .log files are listed.
                String[] names = trackLog(this, "").getParentFile().list((dir, file) -> file.endsWith(".log"));
                Arrays.sort(names);
                // Drops the extension for display, so a tap enters the bare track name.
                for (int i = 0; i < names.length; i++) names[i] = names[i].replace(".log", "");
                list(names, new DialogClickHandler(this, name, names, 2));
                break;
            case 2:
                // The styles' group stands below the themes inside the themes' group.
                RadioGroup themes = radios(3000, R.array.themes, themeIndex), styles = radios(4000, R.array.styles, styleIndex);
                themes.addView(styles);
                options("Theme and style", themes, new DialogClickHandler(this, themes, styles, 0));
                break;
            case 3:
                DialogClickHandler units = unitsHandler();
                options("Units", units.m_view, units);
                break;
            case 4:
                // Radio ids start at 1; the second is checked when an off time is set, and the
                // field shows that time in whole minutes.
                RadioGroup gps = radios(1, R.array.gps_off, gpsOffTime == 0 ? 0 : 1);
                EditText minutes = new EditText(this);
                minutes.setText(format("%.0f", gpsOffTime));
                gps.addView(minutes);
                options("GPS off", gps, new DialogClickHandler(this, gps, minutes, 3));
                break;
            case 5:
                EditText waypoint = new EditText(this);
                // Built directly rather than through ask, since its Photo handler is given the
                // dialog itself.
                AppDialog dialog = new AppDialog(this, dialogStyle);
                dialog.setTitleText("Waypoint name");
                dialog.setView(waypoint);
                dialog.setOkButton("Photo", new DialogClickHandler(this, waypoint, dialog, 4));
                dialog.setCancelButton("Cancel", action(0));
                dialog.display(true);
                break;
            case 6:
                ask("Lock the display?", null, null, labelYes, action(7), labelNo, action(0));
                break;
            case 7:
                ask("Stop the track?", null, null, labelYes, action(4), labelNo, action(0));
                break;
            case 8:
                // No goes to action 10 here rather than the usual 0.
                ask("Reset the track?", null, null, labelYes, action(9), labelNo, action(10));
        }
        return true;
    }

    PackageInfo packageInfo() {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which launchRequest reads; not finding
            // the app's own package becomes an unchecked failure.
            return getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void showInfo() {
        // No cancel label, so only OK shows.
        ask(getString(R.string.app_name), "Version " + packageInfo().versionName, null, "OK", action(1), null, null);
    }

    /** Reset is an action that DialogActionListener doesn't list: it resets the min/max. */
    void showStatus() {
        ask("Status", format("Satellites %d (min %d, max %d)\nAccuracy %d m (max %d)\n"
                + "Battery %.0f %% (max %.0f)\nCPU %.1f °C (min %.1f, max %.1f)",
                satellites, minSatellites, maxSatellites, gpsAccuracy, maxGpsAccuracy, batteryLevel,
                maxBatteryLevel, cpuTemperature, minCpuTemperature, maxCpuTemperature),
            null, "Refresh", action(11), "Reset", action(16));
    }

    void showReport() {
        // formatDuration adds seconds, where the status line shows hours and minutes only.
        ask("Report", format("Time %s\nBreaks %s\n%s\nLaps %d", formatDuration(totalTime),
                formatDuration(breakTime), distances(), laps),
            null, "OK", action(0), null, null);
    }

    /** Asks for the permissions given, or with null for all that the manifest declares. */
    void launchRequest(int requestCode, String[] permissions) {
        requestPermissions(permissions == null ? packageInfo().requestedPermissions : permissions, requestCode);
    }

    void showFile(File file, boolean titled) {
        String text = readFile(file);
        // readFile gives an empty string for a missing or unreadable file, which shows as this
        // placeholder.
        ask(titled ? file.getName() : null, text.isEmpty() ? "No file or an empty one." : text, null,
            "OK", action(0), null, null);
    }

    void shareLogs(boolean chooser) {
        // The three logs go out as one plain-text body: log, then crash, then debug.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, readFile(logFile) + readFile(crashFile) + readFile(debugFile));
        // With chooser set, the send is wrapped in the system's app picker.
        startActivity(chooser ? Intent.createChooser(send, null) : send);
    }
}
