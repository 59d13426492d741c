// Stand-in for the ad manager's activity hooks (an ad service, not rebuilt): the screens report
// their life cycle here and no ad is shown.
package com.mivorio.dev86290.app252127;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void attachLayout(Activity activity, LinearLayout layout) {
    }

    public static void onActivityStarted() {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPausing() {
    }

    public static void onActivityPaused() {
    }

    public static void clearTrackPending() {
    }

    public static void onActivityStopped() {
    }

    public static void onActivityBackPressed(Activity activity) {
    }
}
