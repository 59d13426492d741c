/*
 * Looks up a network's container by id below the given ad view; findViewById gives null when none
 * matches.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Finds an ad network's container view under an ad view.
 */
final class AdViewFinder {

    private AdViewFinder() {
    }

    static View find(View adView, int viewId) {
        return adView.findViewById(viewId);
    }
}
