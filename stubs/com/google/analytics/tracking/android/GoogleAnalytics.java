// Stand-in for the Google Analytics v3 library (an outside analytics service): the members that
// AnalyticsTracker calls, sending nothing anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean optOut;

    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optOut);
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void requestAppOptOut(AppOptOutCallback callback) {
        callback.reportAppOptOut(optOut);
    }

    /**
     * Kept only in memory, unlike the library, which saves it across app runs.
     */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }
}
