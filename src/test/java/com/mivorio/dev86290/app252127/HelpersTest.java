/*
 * Robolectric tests of three helpers. AppLister ranks launcher apps by their usage history.
 * AdFallbackManager's static fallback index is read by reflection after loads and resets.
 * AudioFocusHelper passes focus codes on to its callback.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appListerOrdersAppsByDecayingUsage() {
        // Registers three launcher activities with the shadow package manager, the apps AppLister
        // can find.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[] {"a.mail", "b.maps", "c.music"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        // Newest last: maps 1.0 and mail 0.95 by the decay; music's older 1.5 * 0.9025 wins;
        // an unlisted package neither scores nor shrinks the factor.
        List<UsageEntry> usage = Arrays.asList(
                new UsageEntry(new ComponentName("c.music", "x"), 1.5f),
                new UsageEntry(new ComponentName("a.mail", "x"), 1f),
                new UsageEntry(new ComponentName("gone.app", "x"), 5f),
                new UsageEntry(new ComponentName("b.maps", "x"), 1f));
        List<String> order = new ArrayList<>();
        for (ScoredApp app : new AppLister(context).list(usage)) {
            // Only apps with a positive score are kept, so the list shows the ranking among apps
            // the history mentions.
            if (app.score > 0) {
                order.add(app.info.activityInfo.packageName);
            }
        }
        // Music scores 1.5 × 0.9025 ≈ 1.354, ahead of maps at 1.0 and mail at 0.95.
        assertEquals(Arrays.asList("c.music", "b.maps", "a.mail"), order);
    }

    @Test
    public void adFallbackSearchMovesOnAndResets() throws Exception {
        AdFallbackManager manager = new AdFallbackManager();
        FrameLayout adView = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // The index is static and outlives any one manager, so the test resets it before counting
        // loads.
        manager.resetFallbackIndex();
        manager.loadNextFallback(adView);
        manager.loadNextFallback(adView);
        // Each load with a view moves the index on by one, so two loads after a reset give 2.
        assertEquals(2, fallbackIndex());
        // No view, no search.
        manager.loadNextFallback(null);
        assertEquals(2, fallbackIndex());
        // A reset followed by one load gives 1, so the reset returns the index to its start.
        manager.resetFallbackIndex();
        manager.loadNextFallback(adView);
        assertEquals(1, fallbackIndex());
    }

    @Test
    public void audioFocusChangesReachTheCallback() {
        final List<String> calls = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(context, new AudioFocusCallback() {
            public void onFocusGained() {
                calls.add("gained");
            }

            public void onFocusLost(boolean transientLoss) {
                calls.add("lost " + transientLoss);
            }
        });
        assertEquals(true, helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        // The callback's flag is true for the duck code and false for a plain transient loss, and
        // a gain calls onFocusGained.
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(Arrays.asList("lost true", "lost false", "gained"), calls);
    }

    private static int fallbackIndex() throws Exception {
        // The field is private and static, so it is made accessible and read with a null instance.
        Field field = AdFallbackManager.class.getDeclaredField("fallbackIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
