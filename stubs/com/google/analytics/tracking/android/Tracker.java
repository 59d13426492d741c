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

    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public void sendView(String screenName) {
        screen = screenName;
    }

    /**
     * Ignores every argument, whereas the library sends the event as a hit.
     */
    public void sendEvent(String category, String action, String label, Long value) {
    }
}
