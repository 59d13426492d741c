// Stand-in for the Google Analytics v3 tracker: keeps its settings, sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    final String trackingId;
    boolean anonymizeIp;
    String appVersion;
    String screen;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets IP anonymization. */
    public void a(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    /** Sets the app version. */
    public void b(String version) {
        appVersion = version;
    }

    /** Sends a screen view. */
    public void c(String screenName) {
        screen = screenName;
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
