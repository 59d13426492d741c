/*
 * Tests the Podcast4514_Episode screen by borrowing a PodcastListTest instance as its fixture.
 * That fixture's setUp and tearDown start and stop the host, register 120 s of media per episode
 * and make the audio and cache services bindable, and its open, option and cancelWhileDownloading
 * helpers drive the list. Most tests open the second episode the way a tap on the list does, then
 * press buttons, move the seek bar, use menus or send the broadcasts the services send. They call
 * host.run after each step that starts service work and idle the main looper after each broadcast,
 * so receivers have run before the screen is read.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The episode page, opened from the list as a tap does, with the services behind it. */
@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodeTest {
    /**
     * Prefix of every extra key the app's broadcasts and service intents use; broadcast() adds it
     * to the bare names.
     */
    private static final String EXTRA = "com.mivorio.dev86290.app252127.extra.";
    private static final String URL = PodcastListTest.URL + "2.mp3";
    /**
     * A plain instance, not run as a test: only its fields and helpers are used.
     */
    private final PodcastListTest app = new PodcastListTest();
    /**
     * Kept so a test can move the episode through later lifecycle steps, as
     * withoutACacheTheIntentsAreSent does with stop().
     */
    private ActivityController<Podcast4514_Episode> controller;

    @Before
    public void setUp() throws Exception {
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    private Podcast4514_Episode openSecondEpisode() {
        Podcast4514 list = app.open();
        // Tapping row 1 opens the second of the three episodes.
        shadowOf(list.getListView()).performItemClick(1);
        controller = Robolectric.buildActivity(Podcast4514_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
        // Runs the service work that binding and setup queued before the screen is read.
        app.host.run();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * extras alternates bare key and value, so an odd count throws on the missing value; idling
     * the looper delivers the broadcast to registered receivers before returning.
     */
    private static void broadcast(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(EXTRA + extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> contextMenu(Podcast4514_Episode episode, Menu menu) {
        // The cast requires a ContextMenuBuilder; the button row is passed as the view, with no
        // menu info.
        episode.onCreateContextMenu((ContextMenuBuilder) menu, episode.findViewById(R.id.buttons), null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The options menu, as the action bar creates and prepares it. */
    private static com.actionbarsherlock.view.Menu optionsMenu(Podcast4514_Episode episode) {
        // MenuWrapper adapts a framework menu to the ActionBarSherlock Menu the activity takes,
        // and preparing after creating lets item visibility follow the episode's state.
        com.actionbarsherlock.view.Menu menu = new MenuWrapper(new ContextMenuBuilder(episode));
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void showsTheEpisodePlaysPausesSeeksAndFollowsProgress() {
        Podcast4514_Episode episode = openSecondEpisode();
        assertEquals("Episode 2: Listener questions", text(episode, R.id.title_text));
        // The episode is index 1 of 3, shown counting from one.
        assertEquals("2 of 3", text(episode, R.id.track_text));
        assertEquals(View.GONE, episode.findViewById(R.id.date_text).getVisibility());
        assertEquals("Answers to the questions that listeners sent in.", text(episode, R.id.description_text));
        assertEquals("0:00", text(episode, R.id.time_current));

        episode.findViewById(R.id.play).performClick();
        app.host.run();
        assertTrue(episode.audioService.isPlaying());
        assertEquals(URL, episode.audioService.getCurrentItem().getUrl());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Playing", text(episode, R.id.status_text));
        // The total comes from the 120000 ms registered in setUp: 120 s shows as 2:00.
        assertEquals("2:00", text(episode, R.id.time_total));

        episode.findViewById(R.id.pause).performClick();
        app.host.run();
        assertTrue(episode.audioService.isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        assertEquals("Paused", text(episode, R.id.status_text));

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // A user move to 61000 ms seeks the player and stores the position in the cache; 61 s
        // shows as 1:01.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 61000, true);
        ShadowLooper.idleMainLooper();
        assertEquals(61000, episode.audioService.getCurrentPosition());
        assertEquals(61000, episode.audioCache.getIntValue(URL));
        assertEquals("1:01", text(episode, R.id.time_current));

        Intent position = new Intent("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED")
                .putExtra(EXTRA + "FILE", URL).putExtra(EXTRA + "SEEK_POSITION", 75000);
        // The position broadcast for this file moves the bar to 75000 and the label to 1:15, which
        // is 75 s.
        episode.sendBroadcast(position);
        ShadowLooper.idleMainLooper();
        assertEquals(75000, seekBar.getProgress());
        assertEquals("1:15", text(episode, R.id.time_current));

        episode.sendBroadcast(new Intent("com.mivorio.dev86290.app252127.FileDownloader.broadcast.PROGRESS")
                .putExtra(EXTRA + "FROM_URI", URL).putExtra(EXTRA + "PROGRESS_BYTES", 2048L)
                .putExtra(EXTRA + "TOTAL_BYTES", 4096L));
        ShadowLooper.idleMainLooper();
        // 2048 and 4096 bytes show as 2.0 KB and 4.0 KB, and 2048 / 4096 gives 50%.
        assertEquals("Downloading 2.0 KB of 4.0 KB (50%)", text(episode, R.id.status_text));
        ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar counts whole kilobytes: 2048 / 1024 = 2 of 4096 / 1024 = 4.
        assertEquals(2, bar.getProgress());
        assertEquals(4, bar.getMax());
    }

    @Test
    public void optionsAndContextMenusActAsWritten() {
        Podcast4514_Episode episode = openSecondEpisode();
        // Before any download the menu offers ways to fetch or stream.
        assertEquals(List.of("Download and play", "Download", "Stream"), contextMenu(episode, new ContextMenuBuilder(episode)));

        assertTrue(PodcastListTest.option(episode, R.id.download));
        app.host.run();
        assertEquals("Downloaded", text(episode, R.id.status_text));
        Menu menu = new ContextMenuBuilder(episode);
        // Once downloaded, the menu offers playing the local copy and deleting it.
        assertEquals(List.of("Play", "Delete download"), contextMenu(episode, menu));
        assertTrue(optionsMenu(episode).findItem(R.id.delete).isVisible());

        // Entry 0 is Play, which uses the downloaded file.
        episode.onContextItemSelected(menu.getItem(0));
        app.host.run();
        assertTrue(episode.audioService.isPlayingLocalCopy());
        assertTrue(PodcastListTest.option(episode, R.id.stop));
        app.host.run();
        assertEquals(PlaybackState.Stopped, episode.audioService.getPlayerState());

        menu = new ContextMenuBuilder(episode);
        contextMenu(episode, menu);
        // Entry 1 of the rebuilt menu is the one the following asserts show deletes the download.
        episode.onContextItemSelected(menu.getItem(1));
        app.host.run();
        assertEquals("Deleted", text(episode, R.id.status_text));
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());
        // The status text clears itself after five seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", text(episode, R.id.status_text));
    }

    @Test
    public void withoutATrackIndexTheMenusStillOpen() {
        Podcast4514 list = app.open();
        // The intent has a playlist but no TRACK_INDEX extra.
        controller = Robolectric.buildActivity(Podcast4514_Episode.class,
                new Intent(list, Podcast4514_Episode.class).putExtra("PLAYLIST", list.playlist)).setup();
        app.host.run();
        // With no track chosen, delete stays hidden and only Play is offered.
        assertFalse(optionsMenu(controller.get()).findItem(R.id.delete).isVisible());
        assertEquals(List.of("Play"), contextMenu(controller.get(), new ContextMenuBuilder(controller.get())));
    }

    @Test
    public void playInDownloadModeDownloadsFirst() {
        // Set before the episode opens, DOWNLOAD makes Play fetch the file first and then play the
        // local copy.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("play_mode", "DOWNLOAD").commit();
        Podcast4514_Episode episode = openSecondEpisode();
        episode.findViewById(R.id.play).performClick();
        app.host.run();
        assertTrue(episode.audioCache.getItem(URL).isDownloaded());
        assertTrue(episode.audioService.isPlayingLocalCopy());
        assertEquals("Playing", text(episode, R.id.status_text));
    }

    @Test
    public void cancelDuringADownloadShowsDownloadCancelled() throws Exception {
        Podcast4514_Episode episode = openSecondEpisode();
        app.cancelWhileDownloading(URL, () -> PodcastListTest.option(episode, R.id.download),
                () -> PodcastListTest.option(episode, R.id.cancel_download));
        assertEquals("Download cancelled", text(episode, R.id.status_text));
    }

    @Test
    public void serverErrorShowsTheError() {
        Podcast4514_Episode episode = openSecondEpisode();
        // Requests the host handles after this point answer with HTTP 500.
        app.server.errorStatus = 500;
        PodcastListTest.option(episode, R.id.download);
        app.host.run();
        // The message argument shows the actual status text if the prefix check fails.
        assertTrue(text(episode, R.id.status_text), text(episode, R.id.status_text).startsWith("Error: HTTP 500"));
        assertEquals(CacheStatus.ERROR, episode.audioCache.getState(URL));
    }

    @Test
    public void withoutACacheTheIntentsAreSent() {
        // Binding with the cache's start action fails, so audioCache stays null and the screen
        // falls back to starting the cache service with intents.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.mivorio.dev86290.app252127.AudioCache.action.START");
        Podcast4514_Episode episode = openSecondEpisode();
        assertNull(episode.audioCache);

        PodcastListTest.option(episode, R.id.download);
        Intent download = shadowOf(episode).getNextStartedService();
        assertEquals("com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD", download.getAction());
        assertEquals(URL, download.getStringExtra(EXTRA + "FROM_URI"));
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(download.getBooleanExtra(EXTRA + "AUTOPLAY", true));

        PodcastListTest.option(episode, R.id.delete);
        assertEquals("com.mivorio.dev86290.app252127.AudioCache.action.DELETE", shadowOf(episode).getNextStartedService().getAction());
        // Stopping the activity without a bound cache sends a save request naming the cache file.
        controller.stop();
        Intent save = shadowOf(episode).getNextStartedService();
        assertEquals("com.mivorio.dev86290.app252127.AudioCache.action.SAVE_CACHE", save.getAction());
        assertEquals("Podcast4514_cache.dat", save.getStringExtra(EXTRA + "FILENAME"));
    }

    @Test
    public void receiversActOnlyOnTheShownEpisode() {
        Podcast4514_Episode episode = openSecondEpisode();
        String other = PodcastListTest.URL + "3.mp3";
        // These four broadcasts name another episode, or use FROM_URI where STATUS_CHANGE is read
        // from FILE, so none changes the status.
        broadcast("com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR", "FROM_URI", other, "ERROR_MESSAGE", "boom");
        broadcast("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE", "FILE", other, "STATUS", "QUEUED");
        broadcast("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE", "FROM_URI", URL, "STATUS", "QUEUED");
        broadcast("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED", "FROM_URI", other);
        assertEquals("", text(episode, R.id.status_text));

        broadcast("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE", "FILE", URL, "STATUS", "QUEUED");
        assertEquals("Queued", text(episode, R.id.status_text));
        broadcast("com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR", "FROM_URI", URL, "ERROR_MESSAGE", "boom");
        assertEquals("Error: boom", text(episode, R.id.status_text));
        broadcast("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED", "FROM_URI", URL);
        assertEquals("Download cancelled", text(episode, R.id.status_text));

        // The list screen also receives DOWNLOADED; for a file not in its playlist, even with
        // AUTOPLAY, it starts no service.
        Podcast4514 list = app.open();
        list.sendBroadcast(new Intent("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADED")
                .putExtra(EXTRA + "FROM_URI", "http://127.0.0.1:8000/podcast/elsewhere.mp3").putExtra(EXTRA + "AUTOPLAY", true));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(list).getNextStartedService());
    }
}
