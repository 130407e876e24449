/*
 * Five connection-quality ratings, POOR through EXCELLENT, followed by UNKNOWN.
 */
package com.elmeza.max.cleaner.home.wifiscan.lib.speed;

public enum ConnectionQuality {

    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN;
}
