/*
 * Tests SoundboardService through ServiceHost. Each step sends an action intent with startService
 * and lets the host run until quiet, then checks the service's state, its foreground notification
 * and its player. setUp makes AsyncTasks run inline and registers 5-second media for the two
 * playlist sounds and the URL. It also makes the AudioCache start intent bindable and gives the
 * service a two-sound playlist, whose titles the tests expect as One and Two.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Prefix of the service's action names; the tests append PLAY, PAUSE, SKIP and the rest.
     */
    static final String S = "com.mivorio.dev86290.app252127.soundboard.action.";
    /**
     * Used only as a key for the media and metadata registered with the shadows; the player's
     * shadow answers from them.
     */
    static final String URL = "http://127.0.0.1:9/sound.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object per test, so each test gets a fresh host and a cleared BOUND.
     */
    private final ServiceHost host = new ServiceHost();
    private SoundboardService service;

    @Before
    public void setUp() {
        // doInBackground runs at once on the calling thread; its result is still posted to the
        // main looper, which ServiceHost idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String url : new String[] {AudioServiceTest.A, AudioServiceTest.B, URL}) {
            // MediaInfo(5000, 0) means a 5000 ms duration and no preparation delay, so prepare
            // completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(5000, 0));
        }
        // This intent carries only an action, so the manifest must declare a service that handles
        // it, or resolve throws.
        host.bindable(new Intent("com.mivorio.dev86290.app252127.AudioCache.action.START"));
        service = host.get(SoundboardService.class);
        service.setPlaylist(AudioServiceTest.playlist(new String[] {AudioServiceTest.A, AudioServiceTest.B}, null));
    }

    private void send(Intent intent) {
        // Robolectric only queues the intent; host.run delivers it and settles everything that
        // follows.
        app.startService(intent);
        host.run();
    }

    private String notificationText() {
        // The notification's text line, read from the extras key android.text.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence("android.text").toString();
    }

    @Test
    public void playOnAPlayingSoundRestartsItFromZero() {
        send(new Intent(S + "PLAY").putExtra(AudioServiceTest.P + "extra.TRACK_INDEX", 0));
        assertEquals(PlaybackState.Playing, service.getPlayerState());
        assertEquals("One (playing)", notificationText());
        AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A soundboard sound asks for transient focus that lets other audio duck.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(manager).getLastAudioFocusRequest().durationHint);

        // Playback began at 0, so advancing the clock 1500 ms puts the position at 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, service.getCurrentPosition());
        AudioPlayer player = service.player;
        // A PLAY with no track index acts on the current sound: the same player is kept, the
        // position goes back to 0 and it keeps playing.
        send(new Intent(S + "PLAY"));
        assertSame(player, service.player);
        assertEquals(0, service.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    public void pauseSkipRewindStopAndUrl() {
        send(new Intent(S + "PLAY").putExtra(AudioServiceTest.P + "extra.TRACK_INDEX", 0));
        send(new Intent(S + "PAUSE"));
        assertEquals(PlaybackState.Paused, service.getPlayerState());
        send(new Intent(S + "SKIP"));
        assertEquals("Two", service.getTitle());
        // REWIND from Two goes back to One and starts it, even though playback was paused before
        // SKIP.
        send(new Intent(S + "REWIND"));
        assertEquals("One", service.getTitle());
        assertEquals(PlaybackState.Playing, service.getPlayerState());
        send(new Intent(S + "STOP"));
        assertEquals(PlaybackState.Stopped, service.getPlayerState());

        // A url's sound has no name until its tags give one.
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_TITLE, "Horn");
        send(new Intent(S + "URL").putExtra(AudioServiceTest.P + "extra.URL", URL));
        // The URL itself becomes the player's data source, and the title and notification then
        // take the tag registered above.
        assertEquals(DataSource.toDataSource(URL), shadowOf(service.player).getDataSource());
        assertEquals(PlaybackState.Playing, service.getPlayerState());
        assertEquals("Horn", service.getTitle());
        assertEquals("Horn", notificationText());
    }
}
