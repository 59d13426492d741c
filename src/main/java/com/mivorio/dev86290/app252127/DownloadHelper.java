/*
 * One blocking call. It opens the connection and checks the status and content type before
 * anything is read. It then copies the body to the file in 8192-byte chunks, handing byte counts
 * to the callback, which can stop the copy between chunks.
 */
package com.mivorio.dev86290.app252127;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a url into a file over HTTP.
 */
final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Sends the Accept header when one is given and refuses a response whose MIME type is one of
     * the unacceptable ones, or whose status is not 200, with an IOException that says why. The
     * transfer stops when the callback is cancelled; a cancelled or failed transfer leaves no
     * file behind.
     */
    static void download(String uri, File file, String acceptHeader,
            Collection<String> unacceptableMimeTypes, DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // The status is checked first, so a refused request never reaches the MIME check and
            // never creates the file.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + uri);
            }
            String type = connection.getContentType();
            // Only the media type is compared, lower-cased, so "text/HTML; charset=utf-8" is
            // looked up as text/html. Entries in the collection must be lower case to match.
            if (type != null && unacceptableMimeTypes != null && unacceptableMimeTypes.contains(
                    type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException("Unacceptable MIME type " + type + ": " + uri);
            }
            // This is -1 when the length is unknown, and the callback receives it unchanged.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            boolean complete = false;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                // The cancel flag is read before each read, so after a cancel at most the chunk
                // already in hand is written.
                while (!callback.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    callback.onProgress(done, total, false);
                }
                // complete stays false when the loop ends by a cancel or an exception, so the
                // finally block deletes the partial file after closing it. Only a finished copy
                // gets the closing progress call.
                complete = !callback.cancelled;
                if (complete) {
                    callback.onProgress(done, total, true);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                    if (!complete) {
                        file.delete();
                    }
                }
            }
        } finally {
            // Runs even when the status or MIME check throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
