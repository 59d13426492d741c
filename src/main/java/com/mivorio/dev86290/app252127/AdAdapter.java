/*
 * Base of an ad network's loader: a subclass names its container view and loads an ad into it, and
 * the two package fields record fallback use.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * One ad network's loader. When it serves as a fallback, it knows the handler that chose it.
 */
public abstract class AdAdapter {

    FallbackHandler fallbackHandler;
    boolean isFallback;

    /** The id of the container view this network's ad goes into. */
    abstract int getViewId();

    abstract void loadAd(View container);
}
