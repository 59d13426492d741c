// Stand-in for the ad manager's screen hook (an ad service, not rebuilt): shows no ad.
package com.mivorio.dev86290.app252127;

import android.app.Activity;

public final class ScreenHelper {

    private ScreenHelper() {
    }

    public static void attach(Activity activity) {
    }
}
