/*
 * Shows the podcast settings from an XML resource and gives other screens a static reader for the
 * play mode.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast screens' preferences: how an episode that is not downloaded yet is played.
 */
public class PodcastPreferences extends PreferenceActivity {

    static final String KEY_PLAY_MODE = "play_mode";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity-level call is deprecated, which is why the warning is suppressed.
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    static PlayMode getPlayMode(Context context) {
        // Reads the default shared preferences, and returns STREAM when nothing is stored.
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAY_MODE, PlayMode.STREAM.name()));
    }
}
