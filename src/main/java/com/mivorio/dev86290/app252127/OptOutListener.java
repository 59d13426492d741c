/*
 * Turns analytics tracking off or on whenever Google Analytics reports the app's opt-out state,
 * using the tracker's stored context.
 */
package com.mivorio.dev86290.app252127;

final class OptOutListener implements com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback {
    final AnalyticsTracker owner;

    OptOutListener(AnalyticsTracker argOwner) {
        owner = argOwner;
    }

    @Override
    public void reportAppOptOut(boolean argOptedOut) {
        Analytics.setTrackingEnabled(owner.context, !argOptedOut);
    }

}
