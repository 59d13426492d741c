package com.mivorio.dev86290.app252127;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Determines the list sort order from the usage entries.
 */
final class AppRankingSorter implements AppScoreListener {

    /**
     * The source for the data to sort
     */
    final AppLister source;

    /**
     * Maps package names to their scored apps
     */
    private final Map scoresByPackage;

    /**
     * Creates a new instance
     *
     * @param l The {@link AppLister} that provides the app list.
     */
    private AppRankingSorter(AppLister l) {
        source = l;
        scoresByPackage = new HashMap();
    }

    // Lets the creator reach the private constructor
    AppRankingSorter(AppLister l, byte unused) {
        this(l);
    }

    /**
     * Implements {@link AppScoreListener#sort(List, List)}.  Walks the usage entries from the end of the list,
     * adds each entry's weight, decaying with each match, to the score of its app, and then sorts the apps.
     */
    @Override
    public final void sort(List scored, List usage) {

        ScoredApp a;
        int size;

        // The map is reused across calls and cleared first, so apps from an earlier call never
        // match.
        Map m = scoresByPackage;
        m.clear();

        size = scored.size();
        for (int i = 0; i < size; i++) {
            a = (ScoredApp) scored.get(i);
            // Scores restart at zero, so only this call's usage counts.
            a.score = 0.0f;
            m.put(a.info.activityInfo.packageName, a);
        }

        UsageEntry e;
        float score = 1.0f;
        float decay = .95f;

        // Later entries weigh more. Walking from the end, successive matched entries get factors
        // 1, 0.95, 0.9025 and so on.
        for (int i = usage.size() - 1; i >= 0; i--) {
            e = (UsageEntry) usage.get(i);
            a = (ScoredApp) m.get(e.component.getPackageName());
            // Entries for unlisted packages are skipped and do not shrink the factor.
            if (a != null) {
                a.score += (e.weight * score);
                score *= decay;
            }
        }

        // Ordering follows ScoredApp's compareTo.
        Collections.sort(scored);
    }
}
