package com.cyratia.stracks;

/** Factors from metric values to the chosen units: large ones (km, km/h, min/km) and small ones (m). */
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
