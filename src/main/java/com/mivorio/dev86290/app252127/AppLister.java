/*
 * Builds a ScoredApp for each activity that answers the launcher intent (MAIN with category
 * LAUNCHER), then hands that list and the usage entries to the sorter and returns the same list.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps, most used first.
 */
final class AppLister {

    private final Context context;
    private final AppScoreListener sorter = new AppRankingSorter(this, (byte) 0);

    AppLister(Context context) {
        this.context = context;
    }

    List<ScoredApp> list(List<UsageEntry> usage) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ScoredApp> apps = new ArrayList<>();
        // Flags 0 asks for no extra match filtering.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            apps.add(new ScoredApp(info));
        }
        sorter.sort(apps, usage);
        return apps;
    }
}
