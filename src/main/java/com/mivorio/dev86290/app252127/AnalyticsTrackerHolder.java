/*
 * Holds the single AnalyticsTracker, created when this class is first loaded through getInstance.
 */
package com.mivorio.dev86290.app252127;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

}
