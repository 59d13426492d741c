/*
 * Tests the Podcast4514 list screen with the app's services run by ServiceHost and episode files
 * served by StubHost. It doubles as the fixture PodcastEpisodeTest borrows, which is why its
 * fields and helpers are package-visible. setUp makes AsyncTask background work run on the calling
 * thread, mounts external storage and registers a 120 s duration for each episode, both streamed
 * and downloaded, so the player can prepare either source. Helpers open and lay out the list, read
 * rows through the adapter, build context menus and pick entries as a long press would, and select
 * options items through ActionBarSherlock wrappers; host.run drains the service work each action
 * queues.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The podcast list screen, with the services that the app runs behind it. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    /**
     * Episode i, for i from 1 to 3, is streamed from URL + i + ".mp3".
     */
    static final String URL = "http://127.0.0.1:8000/podcast/episode";
    ServiceHost host;
    StubHost server;

    @Before
    public void setUp() throws Exception {
        server = new StubHost();
        host = new ServiceHost();
        // Background work of tasks such as CacheRefreshTask then runs inside execute(), while
        // their results still post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Downloads need mounted external storage; one test later removes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
        for (int i = 1; i <= 3; i++) {
            // 120000 ms duration with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + i + ".mp3"), info);
            // Registering the same info under the local path in the public Podcasts directory lets
            // playing a downloaded copy find media info as well.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloads + "/episode" + i + ".mp3"), info);
        }
        // Marks the cache and audio service start actions as bindable through the host.
        host.bindable(new Intent("com.mivorio.dev86290.app252127.AudioCache.action.START"));
        host.bindable(new Intent("com.mivorio.dev86290.app252127.audio.action.START"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Podcast4514 open() {
        Podcast4514 list = Robolectric.buildActivity(Podcast4514.class).setup().get();
        // Runs the playlist load or expansion that setup started.
        host.run();
        ListView view = list.getListView();
        // Measures and lays out the list at 480 by 2000 so it has children for item clicks to use.
        view.measure(0, 0);
        view.layout(0, 0, 480, 2000);
        return list;
    }

    static String row(Podcast4514 list, int position, int field) {
        ListView view = list.getListView();
        // Builds the row afresh with no view to reuse, so it reflects the adapter's current data
        // whatever is laid out.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(field)).getText().toString();
    }

    static List<String> contextMenu(Podcast4514 list, int position, Menu menu) {
        // The position doubles as the item id in the menu info.
        list.onCreateContextMenu((ContextMenuBuilder) menu, list.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Builds the item's context menu and selects the entry with this title, as a long press does. */
    void select(Podcast4514 list, int position, String title) {
        choose(list, position, title);
        host.run();
    }

    /**
     * Picks the entry without running the host, so cancelWhileDownloading can decide when the
     * queued work runs; every entry with that title is selected.
     */
    static void choose(Podcast4514 list, int position, String title) {
        Menu menu = new ContextMenuBuilder(list);
        assertTrue(contextMenu(list, position, menu).contains(title));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                assertTrue(list.onContextItemSelected(menu.getItem(i)));
            }
        }
    }

    /** Starts a download that the host holds after its first bytes, cancels it while it runs, then lets it end. */
    void cancelWhileDownloading(String url, Runnable download, Runnable cancel) throws InterruptedException {
        CountDownLatch hold = new CountDownLatch(1);
        // Handing the host a latch of count 1 is what keeps the download from finishing before the
        // cancel arrives.
        server.hold = hold;
        download.run();
        // start() rather than run() lets the service work proceed while this thread waits for the
        // DOWNLOADING state.
        host.start();
        AudioCacheServiceTest.waitFor(() -> host.get(AudioCacheService.class).getState(url) == CacheStatus.DOWNLOADING);
        cancel.run();
        // The cancel is processed before the latch releases the download, so the download ends
        // only after it was cancelled.
        host.start();
        hold.countDown();
        // Drains what is left so the cancelled download has finished when this returns.
        host.run();
    }

    static boolean option(android.app.Activity activity, int id) {
        // The RoboMenuItem carries only the id and is wrapped into the ActionBarSherlock MenuItem
        // type the handlers take; any activity other than these two throws ClassCastException.
        MenuItemWrapper item = new MenuItemWrapper(new RoboMenuItem(id));
        return activity instanceof Podcast4514 ? ((Podcast4514) activity).onOptionsItemSelected(item)
                : ((Podcast4514_Episode) activity).onOptionsItemSelected(item);
    }

    @Test
    public void loadsExpandsAndSavesThenLoadsSavedAndRefreshes() throws Exception {
        Podcast4514 list = open();
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("Episode 2: Listener questions", row(list, 1, android.R.id.text1));
        File saved = list.getFileStreamPath("Podcast4514_playlist.json");
        // The first open expanded the playlist from resources and saved it to this file.
        assertTrue(saved.exists());

        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // Editing the saved JSON makes the next open show whether it reads the file: the first
        // title becomes Episode 1: Saved.
        Files.write(saved.toPath(), json.replace("Getting started", "Saved").getBytes(StandardCharsets.UTF_8));
        list = open();
        assertEquals("Episode 1: Saved", row(list, 0, android.R.id.text1));

        assertTrue(option(list, R.id.refresh));
        // Refresh rebuilds from resources, bringing back the original title.
        host.run();
        assertEquals("Episode 1: Getting started", row(list, 0, android.R.id.text1));
    }

    @Test
    public void contextMenuPlaysPausesStopsAndRewinds() {
        Podcast4514 list = open();
        // A fresh list offers fetching, streaming and sharing for an episode that is neither
        // downloaded nor playing.
        assertEquals(List.of("Download and play", "Download", "Stream", "Share"),
                contextMenu(list, 0, new ContextMenuBuilder(list)));

        select(list, 0, "Stream");
        assertTrue(list.audioService.isPlaying());
        assertEquals(URL + "1.mp3", list.audioService.getCurrentItem().getUrl());
        // Five seconds of looper time let delayed playback updates run before the menu is rebuilt
        // with playback entries.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(contextMenu(list, 0, new ContextMenuBuilder(list)).containsAll(List.of("Pause", "Stop", "Rewind")));

        select(list, 0, "Pause");
        assertTrue(list.audioService.isPaused());
        select(list, 0, "Rewind");
        assertEquals(0, list.audioService.getCurrentPosition());
        // Rewinding also resets the position stored in the cache to 0.
        assertEquals(0, list.audioCacheService.getIntValue(URL + "1.mp3"));
        select(list, 0, "Stop");
        assertEquals(PlaybackState.Stopped, list.audioService.getPlayerState());
    }

    @Test
    public void contextMenuDownloadsCancelsAndDeletes() {
        Podcast4514 list = open();
        select(list, 1, "Download");
        String url = URL + "2.mp3";
        File file = new File(list.audioCacheService.getPath(url));
        // The file at the cache's path exists once the download has run.
        assertTrue(file.exists());
        assertEquals(CacheStatus.DOWNLOADED, list.audioCacheService.getState(url));
        assertEquals("Downloaded", row(list, 1, android.R.id.text2));
        assertEquals(List.of("Play", "Delete download", "Share"), contextMenu(list, 1, new ContextMenuBuilder(list)));

        select(list, 1, "Delete download");
        assertFalse(file.exists());
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());

        select(list, 2, "Download and play");
        assertTrue(list.audioService.isPlaying());
        assertEquals(URL + "3.mp3", list.audioService.getCurrentItem().getUrl());

        // Forcing DOWNLOADING on episode 2 without a real download is enough to put Cancel
        // download first in its menu.
        list.audioCacheService.putState(url, CacheStatus.DOWNLOADING);
        Menu menu = new ContextMenuBuilder(list);
        assertEquals(List.of("Cancel download", "Pause", "Stop", "Rewind", "Share"), contextMenu(list, 1, menu));
        list.onContextItemSelected(menu.getItem(0));
        // Cancelling goes to the downloader service as an intent carrying the file's URL under
        // FROM_URI.
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev86290.app252127.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(url, cancel.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI"));
    }

    @Test
    public void aCancelledDownloadLeavesTheNextOneWhole() throws Exception {
        Podcast4514 list = open();
        cancelWhileDownloading(URL + "1.mp3", () -> choose(list, 0, "Download"), () -> choose(list, 0, "Cancel download"));
        assertEquals("Download cancelled", row(list, 0, android.R.id.text2));

        select(list, 1, "Download");
        // Comparing with the source file's size in stubs/host catches any bytes carried over from
        // the cancelled download.
        assertEquals(Files.size(new File("stubs/host/podcast/episode2.mp3").toPath()),
                new File(list.audioCacheService.getPath(URL + "2.mp3")).length());
        assertEquals("Downloaded", row(list, 1, android.R.id.text2));
    }

    @Test
    public void trackInfoShowsTheItemsFields() {
        Podcast4514 list = open();
        // Artist metadata keyed by episode 3's stream URL with an empty header map.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(URL + "3.mp3", new java.util.HashMap<>()),
                android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Hosts");
        Menu menu = new ContextMenuBuilder(list);
        MenuItem info = menu.add(6, 2, 0, "Track info"); // CM_SHOW_TRACK_INFO
        assertTrue(list.onContextItemSelected(info));
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Episode 3: Looking ahead", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Hosts", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Plans for the next season.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        // No album metadata was registered, so the album line is hidden.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }

    @Test
    public void optionsMenuRepeatsGoesToCurrentTrackOpensPreferencesAndStops() {
        Podcast4514 list = open();
        assertTrue(option(list, R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, list.audioService.getRepeatMode());
        // The single-track repeat is saved under REPEAT_MODE in preferences of that name.
        assertEquals("ONE_TRACK", list.getSharedPreferences("com.mivorio.dev86290.app252127.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", null));
        assertTrue(option(list, R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());

        select(list, 1, "Stream");
        assertTrue(option(list, R.id.goto_current_track));
        Intent episode = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast4514_Episode.class.getName(), episode.getComponent().getClassName());
        // The default of -1 shows TRACK_INDEX was put, as 1 for the streamed second episode.
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));

        assertTrue(option(list, R.id.preferences));
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // STREAM until the preference is changed.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(list));
        ((android.preference.ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(list));

        assertTrue(option(list, R.id.stop));
        host.run();
        assertEquals(PlaybackState.Stopped, list.audioService.getPlayerState());
    }

    @Test
    public void repeatAndShuffleControlsCycleTheirModes() {
        Podcast4514 list = open();
        // Each click moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF; the checks alternate
        // between playlist and service, which share the mode.
        android.view.View repeat = list.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, list.playlist.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, list.audioService.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());

        android.view.View shuffle = list.findViewById(R.id.indicator_shuffle_box);
        shuffle.performClick();
        assertEquals(PlaybackOrder.SHUFFLE, list.audioService.getPlaybackOrder());
        // A refresh keeps the order.
        assertTrue(option(list, R.id.refresh));
        host.run();
        assertEquals(PlaybackOrder.SHUFFLE, list.playlist.getPlaybackOrder());
        shuffle.performClick();
        assertEquals(PlaybackOrder.SEQUENTIAL, list.playlist.getPlaybackOrder());
    }

    @Test
    public void repeatAllInSingleModeGoesFromLastEpisodeToFirst() {
        ActivityController<Podcast4514> controller = Robolectric.buildActivity(Podcast4514.class).setup();
        host.run();
        // Coming back to the list binds the service again, now with the playlist: single mode.
        controller.pause().stop().start().resume();
        host.run();
        Podcast4514 list = controller.get();
        assertTrue(option(list, R.id.repeat_mode_all));
        select(list, 2, "Stream");
        // 121 s runs past the 120 s of episode 3, the last; with all tracks repeating, playback
        // continues on episode 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121));
        assertTrue(list.audioService.isPlaying());
        assertEquals(URL + "1.mp3", list.audioService.getCurrentItem().getUrl());
    }

    @Test
    public void cacheRefreshRemovesMissingDownloadsAndMirrorsThePlayer() throws Exception {
        Podcast4514 list = open();
        select(list, 0, "Download");
        select(list, 2, "Download");
        select(list, 1, "Stream");
        AudioCacheService cache = list.audioCacheService;
        String first = URL + "1.mp3", second = URL + "2.mp3", third = URL + "3.mp3";
        // Removing episode 1's file behind the cache's back and marking episode 3 as playing,
        // though episode 2 is, sets up states the refresh must correct.
        new File(cache.getPath(first)).delete();
        cache.putState(third, CacheStatus.PLAYING);

        // LOADED for the list's own cache file makes the list refresh the cache against the files
        // and the player.
        list.sendBroadcast(new Intent("com.mivorio.dev86290.app252127.AudioCache.broadcast.LOADED")
                .putExtra("com.mivorio.dev86290.app252127.extra.FILENAME", "Podcast4514_cache.dat"));
        ShadowLooper.idleMainLooper();
        assertFalse(cache.getItem(first).isDownloaded());
        // The missing download falls back to READY, the streamed episode reads STREAMING and the
        // wrongly playing one STOPPED.
        assertEquals(CacheStatus.READY, cache.getState(first));
        assertEquals(CacheStatus.STREAMING, cache.getState(second));
        assertEquals(CacheStatus.STOPPED, cache.getState(third));
        assertEquals("Streaming", row(list, 1, android.R.id.text2));

        // With storage removed and episode 2 paused, a refresh run directly through
        // CacheRefreshTask marks episode 3's download as gone and mirrors the pause.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        select(list, 1, "Pause");
        list.cacheLoadTask = new CacheRefreshTask(list);
        list.cacheLoadTask.execute();
        ShadowLooper.idleMainLooper();
        assertFalse(cache.getItem(third).isDownloaded());
        assertEquals(CacheStatus.PAUSED, cache.getState(second));
    }
}
