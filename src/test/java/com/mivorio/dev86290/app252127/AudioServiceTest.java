/*
 * Robolectric tests that drive AudioService by starting intents on the application and letting
 * ServiceHost run them, then check the result through recorded broadcasts, the shadow MediaPlayer
 * and the last foreground notification. setUp makes AsyncTask work run inline and registers
 * one-second media for the three playlist URLs, so tracks end on the fake clock that elapse
 * advances. It binds the cache and audio services and starts a local HTTP server for the
 * live-stream tests. That server answers the stream path with an ICY metadata block and /7.html
 * with the status line, and counts requests per path in hits.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix shared by every action, extra and broadcast name the service uses, so helpers build
     * names as P plus a suffix.
     */
    static final String P = "com.mivorio.dev86290.app252127.";
    /**
     * These URLs are only ever played by the shadow player from the MediaInfo registered in setUp.
     */
    static final String A = "http://127.0.0.1:9/a.mp3", B = "http://127.0.0.1:9/b.mp3", C = "http://127.0.0.1:9/c.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    /**
     * Written by the server's handler thread and read by the test thread, hence the concurrent
     * map; merge with Integer::sum turns the first hit on a path into 1.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Volatile because the handler thread reads it while a test changes it; null makes the stream
     * answer carry no metadata at all.
     */
    private volatile String icyTitle = "Live Song";
    /**
     * Served inside /7.html; the tests show the service takes its last comma field as the title,
     * and an empty last field stops playback.
     */
    private volatile String status = "3,1,10,100,5,128,Server Song";
    private HttpServer server;
    private AudioService service;

    @Before
    public void setUp() throws IOException {
        // Running AsyncTask bodies on the calling thread means a send has finished its background
        // work before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String url : new String[] {A, B, C}) {
            // Duration 1000 ms and no preparation delay, so elapse(1100) always carries a playing
            // track past its end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
        }
        // The cache service is bound before the audio service; the player type 2 given here is
        // echoed in the Playing broadcast's PLAYER_TYPE extra.
        host.bindable(new Intent(P + "AudioCache.action.START"));
        host.bindable(new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 2));
        service = host.get(AudioService.class);
        // Three tracks titled One, Two and Three with no types, so none is treated as a live
        // stream.
        service.setPlaylist(playlist(new String[] {A, B, C}, null));
        // Port 0 lets the system pick a free port; playStream reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body;
            if (path.equals("/7.html")) {
                body = ("<html><body>" + status + "</body></html>").getBytes("UTF-8");
            } else if (icyTitle != null) {
                byte[] meta = ("StreamTitle='" + icyTitle + "';StreamUrl='';").getBytes("UTF-8");
                // Layout is 16 audio bytes, then one length byte counting 16-byte blocks, then the
                // metadata zero-padded to whole blocks. For "Live Song" the metadata is 37 bytes,
                // (37 + 15) / 16 = 3 blocks, so the body is 16 + 1 + 48 = 65 bytes with 3 in byte
                // 16.
                body = new byte[16 + 1 + 16 * ((meta.length + 15) / 16)];
                body[16] = (byte) ((meta.length + 15) / 16);
                System.arraycopy(meta, 0, body, 17, meta.length);
                // Tells the client that metadata follows every 16 audio bytes, matching the offset
                // used above.
                exchange.getResponseHeaders().add("icy-metaint", "16");
            } else {
                // Without the icy-metaint header these 16 bytes carry no title, which is how the
                // retry test makes every title poll fail.
                body = new byte[16];
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The titles are fixed, so urls longer than three entries would have no matching title; a type
     * of "stream" is what marks a live stream in playStream.
     */
    static Playlist playlist(String[] urls, String[] types) {
        return new PlaylistExpander("podcast", "Podcast")
                .withStrings(urls, new String[] {"One", "Two", "Three"}, null, types).build();
    }

    /**
     * A negative track leaves TRACK_INDEX out, so the service acts on its current track;
     * host.run() processes the started intent before returning.
     */
    private void send(String action, int track) {
        Intent intent = new Intent(P + "audio.action." + action);
        if (track >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", track);
        }
        app.startService(intent);
        host.run();
    }

    /**
     * Returns every matching broadcast since the test began, oldest first, so indices count across
     * all earlier sends.
     */
    private List<Intent> sent(String name) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast." + name).equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    private String lastState() {
        List<Intent> states = sent("STATE_CHANGED");
        // Throws if no state has been broadcast yet.
        return states.get(states.size() - 1).getStringExtra(P + "extra.STATE");
    }

    private String notificationText() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void elapse(long millis) {
        // Advances the paused main looper's clock and runs everything due by then, such as track
        // completion and poll timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsCachedFileElseStreams() throws IOException {
        AudioCacheService cache = host.get(AudioCacheService.class);
        cache.putBoolean(B, true);
        File file = new File(cache.getPath(B));
        // The cache path's directories may not exist yet; the empty file only has to exist for the
        // service to pick the local copy.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Registered under the file path so the shadow player can prepare the local copy as it
        // does the URLs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(1000, 0));

        app.startService(new Intent(P + "audio.action.PLAY").putExtra(P + "extra.TRACK_INDEX", 1)
                .putExtra(P + "extra.SEEK_TO", 400));
        host.run();

        // Track 1 is marked cached, so the player is given the file path rather than B, and
        // SEEK_TO puts it at 400 ms.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player).getDataSource());
        assertTrue(service.isPlayingLocalCopy());
        assertEquals(400, service.getCurrentPosition());
        List<Intent> states = sent("STATE_CHANGED");
        assertEquals("Preparing", states.get(0).getStringExtra(P + "extra.STATE"));
        assertEquals("Playing", states.get(1).getStringExtra(P + "extra.STATE"));
        assertEquals(2, states.get(1).getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("Two", ((AudioItem) states.get(1).getParcelableExtra(P + "extra.CURRENT_ITEM")).getTitle());
        assertEquals("Two", notificationText());
        assertEquals(PlaybackState.Playing, service.getPlaylist().getPlaybackState());

        // Track 0 has no cache entry, so the same service falls back to streaming its URL.
        send("PLAY", 0);
        assertEquals(DataSource.toDataSource(A), shadowOf(service.player).getDataSource());
        assertTrue(service.isStreaming());
    }

    @Test
    public void pauseResumeSkipRewindSeekStop() {
        send("PLAY", 0);
        send("PAUSE", -1);
        assertEquals("Paused", lastState());
        // Pausing broadcasts the position together with the playing URL.
        assertEquals(A, sent("POSITION_CHANGED").get(0).getStringExtra(P + "extra.FILE"));
        // Resuming must reuse the paused player object rather than build a new one.
        AudioPlayer player = service.player;
        send("PLAY", -1);
        assertEquals("Playing", lastState());
        assertTrue(player == service.player && player.isPlaying());

        send("SKIP", -1);
        // Index 1 is the second TRACK_CHANGED: the first came from playing track 0.
        assertEquals(1, sent("TRACK_CHANGED").get(1).getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(DataSource.toDataSource(B), shadowOf(service.player).getDataSource());
        // Rewind from track 1 goes back to track 0 and keeps playing.
        send("REWIND", -1);
        assertEquals(0, service.getCurrentIndex());
        assertEquals("Playing", lastState());

        // The position broadcast goes out at once, but the player's position only reads 300 after
        // the main looper has idled.
        service.seekTo(300);
        List<Intent> positions = sent("POSITION_CHANGED");
        assertEquals(300, positions.get(positions.size() - 1).getIntExtra(P + "extra.SEEK_POSITION", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, service.getCurrentPosition());

        // Stop releases the player, nulls the field and leaves the foreground.
        send("STOP", -1);
        assertEquals("Stopped", lastState());
        assertNull(service.player);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void endOfTrackFollowsRepeatAndSingleMode() {
        // From track 1, 1100 ms ends it and moves to 2; ending the last track with repeat off
        // stops.
        send("PLAY", 1);
        elapse(1100);
        assertEquals(2, service.getCurrentIndex());
        assertEquals("Playing", lastState());
        elapse(1100);
        assertEquals("Stopped", lastState());

        // With ALL_TRACKS the end of track 2 wraps to 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send("PLAY", 2);
        elapse(1100);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        // ONE_TRACK with single mode replays track 0 instead of advancing.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        service.setSingleMode(true);
        elapse(1100);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        // Single mode with repeat off stays on track 0 and stops when it ends.
        service.setRepeatMode(RepeatMode.OFF);
        elapse(1100);
        assertEquals(0, service.getCurrentIndex());
        assertEquals("Stopped", lastState());
    }

    @Test
    public void unplayableSourceBroadcastsError() {
        // The shadow player throws for C when given it as a source, so playing track 2 fails and
        // the error text names its title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(C), new IOException("unplayable"));
        send("PLAY", 2);
        assertTrue(sent("ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("Three"));
        assertEquals("Stopped", lastState());
    }

    @Test
    public void untaggedUrlHasNoTitleThroughPausePlayAndError() {
        // A bare URL has no title, and the following pause, play, buffering notice and error must
        // all cope with that.
        app.startService(new Intent(P + "audio.action.URL").putExtra(P + "extra.URL", A));
        host.run();
        assertNull(service.currentItem.getTitle());
        send("PAUSE", -1);
        send("PLAY", 0);
        assertEquals("Playing", lastState());
        shadowOf(service.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The buffering notification must not show the missing title as the word null.
        assertFalse(notificationText().contains("null"));

        // With no title the error message falls back to the URL.
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.run();
        assertTrue(sent("ERROR").get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains(A));
        assertEquals("Stopped", lastState());
    }

    @Test
    public void focusLossPausesOrDucksAndGainResumes() {
        send("PLAY", 0);
        AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the service handed to the audio manager with its last focus request, called
        // directly here.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(manager).getLastAudioFocusRequest().listener;

        // A transient loss pauses the player while the service still reports itself as playing, so
        // a later gain can resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.player.isPlaying());
        assertTrue(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.player.isPlaying());
        // Ducking keeps playing at volume 0.1, and the next gain restores 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.player.isPlaying());
        assertEquals(0.1f, shadowOf(service.player).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(service.player).getLeftVolume(), 0.001f);
    }

    private void playStream() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        // One hour long, so no amount of elapse in these tests ends the stream on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(3600000, 0));
        // The "stream" type makes the service treat the single track as live and start polling for
        // titles.
        service.setPlaylist(playlist(new String[] {url}, new String[] {"stream"}));
        send("PLAY", 0);
    }

    @Test
    public void liveStreamPollsTitleAndInfoOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network, which sets the poll delays checked below.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        playStream();
        // The title poll found a title, which started the info poll; the info's title came last.
        assertEquals(1, (int) hits.get("/stream"));
        assertEquals(1, (int) hits.get("/7.html"));
        assertEquals("Server Song", service.getTitle());
        assertEquals("Server Song", notificationText());
        assertFalse(sent("NOW_PLAYING_TEXT_CHANGED").isEmpty());

        // The title poll's 5 s wifi delay is raised to 10 s; the info poll repeats after 30 s.
        elapse(9900);
        assertEquals(1, (int) hits.get("/stream"));
        elapse(200);
        assertEquals(2, (int) hits.get("/stream"));
        assertEquals("Live Song", service.getTitle());
        // 9900 + 200 + 19700 = 29800 ms since play, just under the 30 s info interval; 300 more
        // reaches 30100 and the second request.
        elapse(19700);
        assertEquals(1, (int) hits.get("/7.html"));
        elapse(300);
        assertEquals(2, (int) hits.get("/7.html"));
    }

    @Test
    public void streamTitleRetriesStopAtMobileLimitAndEmptyInfoTitleStops() {
        // With no title in the stream answer, every title poll fails and is retried.
        icyTitle = null;
        playStream();
        for (int i = 0; i < 8; i++) {
            // Eight minutes of fake time leaves room for all retries, and the hour-long stream
            // keeps playing throughout.
            elapse(60000);
        }
        assertEquals(AudioService.maxRetriesMobile, (int) hits.get("/stream"));
        // The info page is only fetched after a title poll finds a title, so it is never requested
        // here.
        assertNull(hits.get("/7.html"));
        assertTrue(service.isPlaying());

        send("STOP", -1);
        icyTitle = "Live Song";
        // The title poll now succeeds and starts the info poll, whose empty title makes the
        // service stop.
        status = "3,1,10,100,5,128,";
        playStream();
        assertEquals("Stopped", lastState());
    }
}
