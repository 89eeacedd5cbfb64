/*
 * Runs as an Android service: a "resume" command starts GPS updates, and each fix is appended as
 * one log line to the named track's log. The static running flag, set in onCreate and cleared in
 * onDestroy, is what the activity reads to know whether the service exists; destroying the service
 * also stops the GPS updates.
 */
package com.cyratia.stracks;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.IBinder;

import java.io.File;

/** The app's service: "exit" stops it, "gps disable" the GPS; "resume name" logs each fix to that track. */
public final class TrackService extends Service implements LocationListener {

    static volatile boolean running;
    File trackLog;

    @Override public void onCreate() {
        running = true;
    }

    @Override public void onDestroy() {
        gps().removeUpdates(this);
        running = false;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    LocationManager gps() {
        return getSystemService(LocationManager.class);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getStringExtra("command"), argument = intent.getStringExtra("argument");
        if (command.equals("exit")) stopSelf();
        else if (command.equals("gps") && argument.equals("disable")) gps().removeUpdates(this);
        else if (command.equals("resume")) {
            trackLog = sTracksTrack.trackLog(this, argument);
            try {
                // Every 1000 ms with no minimum distance; without location permission the request
                // throws SecurityException and the service stops itself.
                gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            } catch (SecurityException e) {
                stopSelf();
            }
        }
        // Asks Android to restart a killed service and hand it the last intent again, so a resume
        // command is repeated.
        return START_REDELIVER_INTENT;
    }

    /** -9999: no current altitude, the GPS altitude stands; -100: no CPU temperature. */
    @Override public void onLocationChanged(Location l) {
        // A fix without extras counts as 0 satellites.
        int satellites = l.getExtras() == null ? 0 : l.getExtras().getInt("satellites");
        int battery = getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        sTracksTrack.writeFile(trackLog, sTracksTrack.logLine(l, 0, 0, -9999, l.getVerticalAccuracyMeters(),
            satellites, (int) l.getAccuracy(), battery, -100) + "\n", true);
    }
}
