/*
 * Implemented by AppRankingSorter; AppLister passes ScoredApp and UsageEntry lists.
 */
package com.mivorio.dev86290.app252127;

import java.util.List;

/**
 * Orders scored apps by their usage entries.
 */
interface AppScoreListener {

    void sort(List scored, List usage);
}
