/*
 * Drives AudioCacheService with real service intents against a local EpisodeServer. start sends an
 * intent and lets ServiceHost process it, broadcasts and last read what the shadow application
 * recorded, and waitFor polls for changes that finish asynchronously. The tests cover the status
 * sequence of a download, reuse and refetching of cached files, an HTML answer ending in ERROR,
 * cancelling a running download, replies for entries that are not pending, and switching between
 * cache files.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The audio cache's jobs, run through the services as Podcast4514 starts them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * The prefix shared by the cache's actions, broadcasts and extras.
     */
    private static final String PREFIX = "com.mivorio.dev86290.app252127.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private EpisodeServer server;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        server = new EpisodeServer();
        // Taken from the host, so direct calls here and intents processed by host.run reach the
        // same instance.
        cache = host.get(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String action, String url) {
        // The action name is appended to the AudioCache action prefix, with the url in the
        // FROM_URI extra. host.run then processes the started work, so each test checks results
        // right after start returns.
        app.startService(new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra.FROM_URI", url));
        host.run();
    }

    /** The AudioCache broadcasts since the last call, as action names, STATUS_CHANGE as its status. */
    private List<String> broadcasts() {
        List<String> names = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith(PREFIX + "AudioCache.broadcast.")) {
                String name = sent.getAction().substring((PREFIX + "AudioCache.broadcast.").length());
                // Status changes are listed by their STATUS extra, so a queued entry shows as
                // QUEUED rather than STATUS_CHANGE.
                names.add(name.equals("STATUS_CHANGE") ? sent.getStringExtra(PREFIX + "extra.STATUS") : name);
            }
        }
        // Clearing makes each call return only the broadcasts sent since the previous call.
        shadowOf(app).clearBroadcastIntents();
        return names;
    }

    /** The last broadcast with this action. */
    private Intent last(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Scans without clearing and keeps the latest match, or null when none matches.
            last = sent.getAction().equals(action) ? sent : last;
        }
        return last;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so that
        // posted callbacks run; the final assert fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadReuseAndDelete() throws Exception {
        String url = server.url("episode.mp3");
        start("DOWNLOAD", url);
        Intent progress = last(FileDownloader.BROADCAST_PROGRESS);
        // The last progress broadcast reports the full size both as progress and as total.
        assertEquals(EpisodeServer.SIZE, progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        assertEquals(EpisodeServer.SIZE, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        // The whole status sequence of one download, in the order it was sent.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADING", "DOWNLOADED", "DOWNLOADED"), broadcasts());
        File file = new File(cache.getPath(url));
        assertEquals(EpisodeServer.SIZE, file.length());
        assertTrue(cache.getItem(url).isDownloaded());

        start("DOWNLOAD", url);
        // A second request for a downloaded url is served from the cache: READY, then
        // ALREADY_IN_CACHE, with the server still counting one request.
        assertEquals(List.of("READY", "ALREADY_IN_CACHE"), broadcasts());
        assertEquals(1, server.requests.get());

        start("DELETE", url);
        // Deletion completes asynchronously, so the test polls before checking the file.
        waitFor(() -> !cache.getItem(url).isDownloaded());
        assertFalse(file.exists());
        assertEquals(List.of("DELETED"), broadcasts());

        // An entry whose file is gone is downloaded again.
        start("DOWNLOAD", url);
        assertEquals(CacheStatus.DOWNLOADED, cache.getState(url));
        // The refetch is the server's second request.
        assertEquals(2, server.requests.get());

        // A file already on disk is kept: the downloader is told not to overwrite.
        cache.putBoolean(url, false);
        start("DOWNLOAD", url);
        assertTrue(cache.getItem(url).isDownloaded());
        // The count still at 2 shows that nothing was fetched.
        assertEquals(2, server.requests.get());
    }

    @Test
    public void htmlAnswerEndsInError() {
        String url = server.url("page.mp3");
        start("DOWNLOAD", url);
        // page.mp3 ends in the ERROR state; the error broadcast names the url, its message
        // mentions text/html, and no file is left at the cache path.
        assertEquals(CacheStatus.ERROR, cache.getState(url));
        Intent error = last(PREFIX + "AudioCache.broadcast.ERROR");
        assertEquals(url, error.getStringExtra(PREFIX + "extra.FILE"));
        assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").contains("text/html"));
        assertFalse(new File(cache.getPath(url)).exists());
    }

    @Test
    public void cancelDownloadStopsARunningDownload() throws Exception {
        String url = server.url("slow.mp3");
        // The started downloader intent is taken and delivered by hand, so the cancel can arrive
        // while the slow transfer runs.
        assertTrue(cache.downloadItem(url, false, false));
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = host.get(FileDownloader.class);
        downloader.onStartCommand(download, 0, 1);
        // Waits up to ten seconds for the server's latch on slow.mp3, then until the cache reports
        // DOWNLOADING.
        assertTrue(server.slowStarted.await(10, TimeUnit.SECONDS));
        waitFor(() -> cache.getState(url) == CacheStatus.DOWNLOADING);

        cache.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.ACTION_CANCEL_DOWNLOAD, cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        // The held response is released only after the cancel reached the downloader; host.run
        // then processes the outcome, which must be CANCELLED with no file left behind.
        server.release();
        host.run();
        assertEquals(CacheStatus.CANCELLED, cache.getState(url));
        waitFor(() -> !new File(cache.getPath(url)).exists());
    }

    @Test
    public void replyForAnEntryNotPendingIsIgnored() {
        String url = server.url("episode.mp3");
        // PAUSED is not a pending state, so the DOWNLOADED reply for this url leaves the entry
        // unchanged.
        cache.putState(url, CacheStatus.PAUSED);
        app.sendBroadcast(new Intent(FileDownloader.BROADCAST_DOWNLOADED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(FileDownloader.EXTRA_FROM_URI, url).putExtra(FileDownloader.EXTRA_TO_PATH, "/x"));
        ShadowLooper.idleMainLooper();
        assertEquals(CacheStatus.PAUSED, cache.getState(url));
        assertFalse(cache.isPending(url));
        // QUEUED does count as pending.
        cache.putState(url, CacheStatus.QUEUED);
        assertTrue(cache.isPending(url));
    }

    @Test
    public void switchingCacheFilesSavesTheOldAndLoadsTheNew() {
        String url = server.url("episode.mp3");
        // Each switch is followed by host.run so that the save and load it triggers complete
        // before the checks.
        cache.setCacheFile("a.dat");
        host.run();
        assertEquals("a.dat", cache.loadedFileName);
        cache.putIntState(url, 1234, CacheStatus.PAUSED);
        cache.putBoolean(url, true);
        CacheStore first = cache.store;
        // Drains earlier broadcasts, so the next check sees only those from the switch.
        broadcasts();

        cache.setCacheFile("b.dat");
        host.run();
        assertEquals(List.of("SAVED", "LOADED"), broadcasts());
        assertEquals("b.dat", cache.loadedFileName);
        // The switch creates a new store, and the new file holds no entry for the url.
        assertNotSame(first, cache.store);
        assertFalse(cache.containsKey(url));

        cache.setCacheFile("a.dat");
        host.run();
        // Switching back reloads what was saved: the int value, the PAUSED state and the
        // downloaded flag.
        assertEquals(1234, cache.getIntValue(url));
        assertEquals(CacheStatus.PAUSED, cache.getState(url));
        assertTrue(cache.getItem(url).isDownloaded());
        // The loaded store reports its changes too.
        cache.putState(url, CacheStatus.STOPPED);
        assertEquals(List.of("SAVED", "LOADED", "STOPPED"), broadcasts());
    }
}
