/*
 * Wraps a Google Analytics tracker behind one process-wide instance supplied by
 * AnalyticsTrackerHolder. initialize must run first: it builds the tracker only when the static
 * enabled flag is set and a context is given. On the call that first stores a context, it also
 * registers the opt-out listener, sets a dispatch period of 300 and installs an exception reporter
 * ahead of the existing uncaught-exception handler. Tracking calls and opt-out setters do nothing
 * until a tracker exists.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;

/**
 * Singleton class to make it possible to use the Google Analytics library within all the app classes
 */
public final class AnalyticsTracker {
    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.INSTANCE;
    }

    Context context;

    /**
     * Set false here and never assigned elsewhere in this class, so initialize builds no tracker
     * and every tracking call returns early.
     */
    private static boolean enabled = false;

    AnalyticsTracker() {
        context = null;
    }

    private com.google.analytics.tracking.android.GoogleAnalytics tracker;

    private com.google.analytics.tracking.android.Tracker defaultTracker;

    public void initialize(Context argContext) {
        // Captured before context is assigned, so listener, dispatch and exception setup happen at
        // most once, on the call that first stores a context.
        boolean needContext = context == null;
        if (argContext != null && enabled) {
            // The application context is kept rather than the argument, so the tracker does not
            // hold on to an activity.
            context = argContext.getApplicationContext();
            tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(argContext);
            defaultTracker = tracker.getTracker("UA-XXXXXXXX-X");
            defaultTracker.setAnonymizeIp(true);
            defaultTracker.setAppVersion("3.2.9");
        }
        if (needContext && defaultTracker != null) {
            setOptOutListener(new OptOutListener(this));
            com.google.analytics.tracking.android.GAServiceManager.getInstance().setDispatchPeriod(300);
            // Wraps the current default handler, so an uncaught exception is reported and then
            // still passed on to that handler.
            com.google.analytics.tracking.android.ExceptionReporter exceptionReporter = new com.google.analytics.tracking.android.ExceptionReporter(defaultTracker,
                    com.google.analytics.tracking.android.GAServiceManager.getInstance(),
                    Thread.getDefaultUncaughtExceptionHandler(),
                    context);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }

    public void setOptOutListener(com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback optOutListener) {
        if (tracker != null) {
            tracker.requestAppOptOut(optOutListener);
        }
    }

    public void trackView(String argScreen) {
        if (defaultTracker == null || !enabled) {
            return;
        }
        defaultTracker.sendView(argScreen);
    }

    public void trackEvent(String argEventCategory, String argEventAction, String argEventLabel, Long argEventValue) {
        if (defaultTracker == null || !enabled) {
            return;
        }
        // A null label falls back to the package name string; an empty label is sent as is.
        String eventLabel = argEventLabel != null ? argEventLabel : "com.mivorio.dev86290.app252127";
        defaultTracker.sendEvent(argEventCategory, argEventAction, eventLabel, argEventValue);
    }

    public void setOptOut(boolean argOptOut) {
        if (tracker != null) {
            tracker.setAppOptOut(argOptOut);
        }
    }

    /**
     * Sends an event with empty category, action and label and a value of zero.
     */
    public void trackEmptyEvent() {
        trackEvent("", "", "", 0L);
    }


}
