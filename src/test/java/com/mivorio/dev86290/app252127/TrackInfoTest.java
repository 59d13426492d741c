/*
 * Tests the app's background tasks for stream and file details. Each task gets a callback that
 * stores its result in result[0]; the test executes the task, then idles the main looper so the
 * posted result arrives before the asserts. loadInfo serves one HTML page from a local server on a
 * free port and points TrackInfoTask at a stream URL on that port. The metadata test registers
 * tags in ShadowMediaMetadataRetriever for a URL and for a file descriptor, and checks the shared
 * empty result when the retriever fails.
 */
package com.mivorio.dev86290.app252127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * The one slot every callback overwrites; each test reads it right after idling the looper for
     * its own task.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        // doInBackground runs at once on the calling thread, but the result is still posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Object loadInfo(String page) throws Exception {
        // Port 0 takes any free port, so tests need no fixed one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any other path gets the server's 404, so a parsed result shows the task asked for
        // /7.html on the stream's host and port.
        server.createContext("/7.html", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            new TrackInfoTask(info -> result[0] = info).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
            // Delivers the callback before finally stops the server.
            shadowOf(Looper.getMainLooper()).idle();
            return result[0];
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void trackInfoTaskReadsShoutcastStatusLine() throws Exception {
        // Seven comma-separated fields, in order: current listeners, status, peak, max, unique,
        // bitrate and title. The title keeps its own comma, so only the first six commas split.
        StreamInfo info = (StreamInfo) loadInfo("<html><body>4,1,12,100,7,128,Artist - Song, Live</body></html>");
        assertEquals(4, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(12, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(7, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, Live", info.getStreamTitle());

        // A page without that line yields the one shared empty StreamInfo, checked by identity.
        assertSame(StreamInfo.empty(), loadInfo("<html><body>Not found</body></html>"));
    }

    @Test
    public void metadataTasksReturnTagsOrEmpty() throws Exception {
        String url = "http://127.0.0.1:9/episode.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Episode");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Show");
        // Tags come back as strings, and the year stays a string in MediaMetadata.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
        new UrlMetadataTask(metadata -> result[0] = metadata).execute(url);
        shadowOf(Looper.getMainLooper()).idle();
        MediaMetadata metadata = (MediaMetadata) result[0];
        assertEquals("Episode", metadata.getTitle());
        assertEquals("Host", metadata.getArtist());
        assertEquals("Show", metadata.getAlbum());
        assertEquals("2012", metadata.getYear());

        // The retriever throws for this source, and the task turns the failure into the shared
        // empty MediaMetadata.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://127.0.0.1:9/bad.mp3"), new IllegalArgumentException());
        new UrlMetadataTask(m -> result[0] = m).execute("http://127.0.0.1:9/bad.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(MediaMetadata.empty(), result[0]);

        // A real file is needed so ParcelFileDescriptor can open it; its content is never parsed,
        // since the shadow answers from registered tags.
        File file = File.createTempFile("sound", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        // The shadow matches on descriptor, offset 0 and length 64, the asset's own values, so the
        // task must pass the asset's descriptor and range to the retriever.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, 64);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Bell");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ringer");
        new MetadataExtractTask(m -> result[0] = m).execute(asset);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bell", ((MediaMetadata) result[0]).getTitle());
        assertEquals("Ringer", ((MediaMetadata) result[0]).getArtist());
    }
}
