/*
 * Immutable record of one use of a component, carrying a float weight; both fields are final.
 */
package com.mivorio.dev86290.app252127;

import android.content.ComponentName;

/**
 * One use of an app's component, with its weight.
 */
final class UsageEntry {

    final ComponentName component;
    final float weight;

    UsageEntry(ComponentName component, float weight) {
        this.component = component;
        this.weight = weight;
    }
}
