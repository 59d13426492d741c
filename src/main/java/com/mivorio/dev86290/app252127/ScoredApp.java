/*
 * Pairs a resolved activity with a mutable score, so that sorting a list of them puts higher
 * scores first.
 */
package com.mivorio.dev86290.app252127;

import android.content.pm.ResolveInfo;

/**
 * A launchable app with its usage score; apps with higher scores come first.
 */
final class ScoredApp implements Comparable<ScoredApp> {

    final ResolveInfo info;
    float score;

    ScoredApp(ResolveInfo info) {
        this.info = info;
    }

    @Override
    public int compareTo(ScoredApp other) {
        // The arguments are swapped to sort in descending order: scores 3 and 1 sort as 3, then 1.
        return Float.compare(other.score, score);
    }
}
