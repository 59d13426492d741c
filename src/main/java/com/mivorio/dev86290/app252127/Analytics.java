/*
 * A static front for the screens that sends every call to the AnalyticsTracker singleton.
 * trackScreen initialises it with the context before each view, so a view is tracked even when
 * startSession was never called.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;

/**
 * The screens' analytics calls, passed on to the shared AnalyticsTracker.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void startSession(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
    }

    public static void stopSession(Context context) {
        AnalyticsTracker.getInstance().trackEmptyEvent();
    }

    public static void trackScreen(Context context, String screen) {
        AnalyticsTracker.getInstance().initialize(context);
        AnalyticsTracker.getInstance().trackView(screen);
    }

    public static void trackEvent(String category, String action, String label) {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        // Tracking enabled means opt-out is off, and the reverse.
        AnalyticsTracker.getInstance().setOptOut(!enabled);
    }
}
