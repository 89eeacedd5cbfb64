package com.cyratia.stracks;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.IBinder;

import java.io.File;

/**
 * The app's service, told what to do by sTracksTrack.sendCommand: "exit" stops it, "gps disable"
 * stops the GPS, and "resume name" takes that track over and appends each new fix to its log.
 */
public final class TrackService extends Service implements LocationListener {

    static volatile boolean running;
    File trackLog;

    @Override public void onCreate() {
        running = true;
    }

    @Override public void onDestroy() {
        getSystemService(LocationManager.class).removeUpdates(this);
        running = false;
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getStringExtra("command"), argument = intent.getStringExtra("argument");
        if ("exit".equals(command)) stopSelf();
        else if ("gps".equals(command) && "disable".equals(argument))
            getSystemService(LocationManager.class).removeUpdates(this);
        else if ("resume".equals(command)) {
            trackLog = sTracksTrack.trackLog(this, argument);
            try {
                getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            } catch (SecurityException e) {
                stopSelf();
            }
        }
        return START_STICKY;
    }

    /** One log line a fix; -9999 leaves the current altitude to the GPS, -100 marks no CPU temperature. */
    @Override public void onLocationChanged(Location l) {
        int satellites = l.getExtras() == null ? 0 : l.getExtras().getInt("satellites");
        int battery = getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        sTracksTrack.writeFile(trackLog, sTracksTrack.logLine(l, 0, 0, -9999, l.getVerticalAccuracyMeters(),
            satellites, (int) l.getAccuracy(), battery, -100) + "\n", true);
    }
}
