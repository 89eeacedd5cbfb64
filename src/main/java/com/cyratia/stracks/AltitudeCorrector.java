/*
 * Keeps each corrected altitude a track adds, with the smallest and largest difference between
 * corrected and GPS altitude so far, and turns the kept altitudes into a total ascent; a reset
 * replaces the whole object.
 */
package com.cyratia.stracks;

import java.util.ArrayList;
import java.util.List;

/** Compares the GPS altitude with the current (corrected) altitude and sums the track's ascent. */
final class AltitudeCorrector {

    final List<Double> altitudes = new ArrayList<>();
    double current, maxCorrection, minCorrection;

    void add(double gpsAltitude, double currentAltitude) {
        double correction = currentAltitude - gpsAltitude;
        // The first call sets both extremes from its own correction, e.g. GPS 100 m and corrected
        // 103 m give 3 for both.
        if (altitudes.isEmpty() || correction > maxCorrection) maxCorrection = correction;
        if (altitudes.isEmpty() || correction < minCorrection) minCorrection = correction;
        altitudes.add(current = currentAltitude);
    }

    double maxCorrection() {
        return maxCorrection;
    }

    double minCorrection() {
        return minCorrection;
    }

    /** Sums the climbs, each counted once it is more than hysteresis metres above the lowest point. */
    double totalAscent(int hysteresis) {
        double ascent = 0, base = Double.MAX_VALUE;
        for (double altitude : altitudes) {
            if (altitude < base) base = altitude;
            else if (altitude - base > hysteresis) {
                ascent += altitude - base;
                base = altitude;
            }
        }
        return ascent;
    }
}
