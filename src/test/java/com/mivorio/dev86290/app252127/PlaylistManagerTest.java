/*
 * Runs Podcast4514_PlaylistManager's load, save, expand and cancel jobs by starting it with
 * intents built the way Podcast4514 builds them. ServiceHost then runs the queued work, and each
 * outcome is read from the broadcasts the application recorded and from the STATUS string in the
 * manager's shared preferences. Every request names the same file, so a load only finds what an
 * earlier expand or save in the same test wrote.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The playlist manager's jobs, run as Podcast4514 starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String FILE = "Podcast4514_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();

    private Intent request(String action) {
        return new Intent(action, null, app, Podcast4514_PlaylistManager.class)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_FILENAME, FILE);
    }

    /**
     * The tests treat maxAge as milliseconds: a file written over 20 ms earlier is stale at 10 but
     * fresh at 60000, and 0 accepts any age.
     */
    private Intent load(long maxAge) {
        return request(Podcast4514_PlaylistManager.ACTION_LOAD)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_MAX_AGE, maxAge);
    }

    /**
     * Expanding fills the playlist from the four resource arrays and, with save-after-expanding
     * set, also saves it, so one run broadcasts EXPANDED and then SAVED.
     */
    private Intent expand(Playlist playlist) {
        return request(Podcast4514_PlaylistManager.ACTION_EXPAND)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_PLAYLIST, playlist)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_FILES_RES_ID, R.array.Podcast4514_track_files)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_TITLES_RES_ID, R.array.Podcast4514_track_titles)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_DESCRIPTIONS_RES_ID, R.array.Podcast4514_track_descriptions)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_TRACK_TYPES_RES_ID, R.array.Podcast4514_track_types)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_SAVE_AFTER_EXPANDING, true);
    }

    /** The playlist as Podcast4514 makes it before expanding. */
    private static Playlist screenPlaylist(Context context) {
        return new PlaylistExpander(context).setPlaylistId("Podcast4514/test")
                .setLoadMode(LoadMode.MANUAL).setPlaybackOrder(PlaybackOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setItemClass("com.mivorio.dev86290.app252127.Podcast4514_Episode").build();
    }

    /**
     * Clears earlier broadcasts first so that last() only sees those sent by this job.
     */
    private Intent run(Intent intent, String expectedAction) {
        shadowOf(app).clearBroadcastIntents();
        app.startService(intent);
        host.run();
        return last(expectedAction);
    }

    /**
     * Keeps the last matching broadcast, since a job can send more than one, and fails if none was
     * sent.
     */
    private Intent last(String expectedAction) {
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals(expectedAction)) {
                last = sent;
            }
        }
        assertTrue("no " + expectedAction, last != null);
        return last;
    }

    private String status() {
        // Reads an empty string when no job has written a status yet.
        return app.getSharedPreferences(Podcast4514_PlaylistManager.SHARED_PREFS_NAME, 0).getString("STATUS", "");
    }

    @Test
    public void expandMakesTheResourcePlaylistAndLoadGivesBackTheSavedOneWhileFresh() {
        // The expanded playlist comes back in the EXPANDED broadcast's playlist extra.
        Playlist saved = run(expand(screenPlaylist(app)), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED)
                .getParcelableExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_PLAYLIST);
        String[] files = app.getResources().getStringArray(R.array.Podcast4514_track_files);
        String[] titles = app.getResources().getStringArray(R.array.Podcast4514_track_titles);
        assertEquals("Podcast4514/test", saved.getId());
        assertEquals(files.length, saved.size());
        // Item 2 matches entry 2 of the resource arrays, so expansion keeps their order.
        assertEquals(files[2], saved.getItem(2).getUrl());
        assertEquals(titles[2], saved.getItem(2).getTitle());
        assertTrue(saved.getItem(0).isDownloadable());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // SAVED comes last because saving follows expanding within the same job.
        assertEquals(Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_SAVED, sent.get(sent.size() - 1).getAction());
        assertEquals("SAVED", status());
        assertFalse(Podcast4514_PlaylistManager.isSavingOrExpanding(app));

        // Moving the current index and saving again checks that the index survives the round trip
        // through the file.
        saved.setCurrentIndex(1);
        run(request(Podcast4514_PlaylistManager.ACTION_SAVE).putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_PLAYLIST, saved),
                Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_SAVED);

        // 60000 is far longer than the test runs, so the file saved just before counts as fresh.
        Playlist loaded = run(load(60000), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_LOADED)
                .getParcelableExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_PLAYLIST);
        assertEquals("FRESH", status());
        assertTrue(loaded.matches(saved) && loaded.contains(saved) && saved.contains(loaded));
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(saved.getActivityClass(), loaded.getActivityClass());
        assertEquals(saved.getName(), loaded.getName());
        assertEquals(saved.getItem(1).getDescription(), loaded.getItem(1).getDescription());
        assertFalse(Podcast4514_PlaylistManager.isLoadingOrExpanding(app));
    }

    @Test
    public void loadReportsMissingAndStaleFilesAndZeroAcceptsAnyAge() throws Exception {
        // No expand has run in this test yet, so the file is absent.
        Intent missing = run(load(60000), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("NOT_FOUND", missing.getStringExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_STATUS));

        run(expand(screenPlaylist(app)), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        // Twenty milliseconds pass, so the file is older than the 10 ms allowed next.
        Thread.sleep(20);
        Intent stale = run(load(10), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        assertEquals("STALE", stale.getStringExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_STATUS));
        run(load(0), Podcast4514_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
    }

    @Test
    public void cancelStopsTheRunningLoadAndSaveRefusesNoFile() {
        // A cancel that comes while the worker loads: the load reports that it was cancelled.
        Podcast4514_PlaylistManager manager = host.get(Podcast4514_PlaylistManager.class);
        manager.onStartCommand(request(Podcast4514_PlaylistManager.ACTION_CANCEL), 0, 1);
        manager.onHandleIntent(load(0));
        Intent error = last(Podcast4514_PlaylistManager.BROADCAST_ERROR);
        assertEquals("CANCELLED_LOADING", error.getStringExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_STATUS));

        // A save with no file name is refused.
        app.startService(new Intent(Podcast4514_PlaylistManager.ACTION_SAVE, null, app, Podcast4514_PlaylistManager.class)
                .putExtra(Podcast4514_PlaylistManager.EXTRA_FIELD_PLAYLIST, screenPlaylist(app)));
        host.run();
        // The refusal is read from the stored status.
        assertEquals("ERROR_SAVING", status());
    }
}
