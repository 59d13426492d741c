package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FileDownloader by itself, started as AudioCacheService starts it. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceHost host = new ServiceHost();
    private EpisodeServer server;
    private File target;

    @Before
    public void setUp() throws Exception {
        server = new EpisodeServer();
        target = new File(app.getCacheDir(), "episode.mp3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Intent> download(String name, boolean overwrite) {
        ArrayList<String> unacceptable = new ArrayList<>(List.of("text/html"));
        app.startService(new Intent(app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, server.url(name))
                .putExtra(FileDownloader.EXTRA_TO_PATH, target.getPath())
                .putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*")
                .putExtra(FileDownloader.EXTRA_OVERWRITE, overwrite)
                .putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptable));
        host.run();
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void downloadReportsProgressInBytes() {
        List<Intent> sent = download("episode.mp3", true);
        Intent progress = sent.get(sent.size() - 2);
        assertEquals(FileDownloader.BROADCAST_PROGRESS, progress.getAction());
        assertEquals(EpisodeServer.SIZE, progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        assertEquals(EpisodeServer.SIZE, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        assertEquals(FileDownloader.BROADCAST_DOWNLOADED, sent.get(sent.size() - 1).getAction());
        assertEquals(EpisodeServer.SIZE, target.length());
    }

    @Test
    public void unacceptableTypeGivesErrorWithMessage() {
        List<Intent> sent = download("page.mp3", true);
        Intent error = sent.get(sent.size() - 1);
        assertEquals(FileDownloader.BROADCAST_ERROR, error.getAction());
        assertTrue(error.getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertTrue(!target.exists());
    }

    @Test
    public void existingFileIsKeptWhenNotOverwriting() throws Exception {
        Files.write(target.toPath(), new byte[] {1, 2, 3});
        List<Intent> sent = download("episode.mp3", false);
        assertEquals(FileDownloader.BROADCAST_DOWNLOADED, sent.get(sent.size() - 1).getAction());
        assertEquals(3, target.length());
        assertEquals(0, server.requests.get());
    }
}
