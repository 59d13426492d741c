/*
 * A reset restarts the order of networks, and each loadNextFallback moves the given ad view one
 * step along it.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Moves an ad slot on to the next ad network when the current one has nothing to show.
 */
public interface FallbackHandler {

    void resetFallbackIndex();

    void loadNextFallback(View adView);
}
