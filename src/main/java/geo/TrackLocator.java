/*
 * Keeps one static, time-ordered map of fixes, shared by every caller and guarded by the class
 * lock. add stores a fix under its time, so a second fix with the same time replaces the first.
 * nearestLocation scans every stored fix for the smallest distanceTo, and on a tie it keeps the
 * earliest one.
 */
package geo;

import android.location.Location;

import java.util.TreeMap;

/** The local track: its fixes by time, each time once, so a replayed fix is not added twice. */
public final class TrackLocator {

    static final TreeMap<Long, Location> locations = new TreeMap<>();

    public static synchronized void add(Location location) {
        locations.put(location.getTime(), location);
    }

    public static synchronized void clear() {
        locations.clear();
    }

    /** The nearest fix of the local track, or location itself while it is empty. */
    public static synchronized Location nearestLocation(Location location) {
        Location nearest = location;
        float distance = Float.MAX_VALUE;
        for (Location l : locations.values()) {
            float d = location.distanceTo(l);
            if (d < distance) {
                distance = d;
                nearest = l;
            }
        }
        return nearest;
    }
}
