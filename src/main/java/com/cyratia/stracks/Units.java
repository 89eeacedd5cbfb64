/*
 * Two scale factors, both 1.0 until set; sTracksDialog keeps one Units each for distance, speed
 * and pace.
 */
package com.cyratia.stracks;

/** Factors from metric to the chosen units: large (km, km/h, min/km) and small (m). */
final class Units {

    double largeUnitFactor = 1.0;
    double smallUnitFactor = 1.0;

    void setLargeUnitFactor(double factor) {
        largeUnitFactor = factor;
    }

    void setSmallUnitFactor(double factor) {
        smallUnitFactor = factor;
    }
}
