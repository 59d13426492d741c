/*
 * One callback serves one transfer. DownloadHelper calls onProgress from its download thread, and
 * the throttled reports go on to the downloader's broadcastProgress.
 */
package com.mivorio.dev86290.app252127;

import android.os.SystemClock;

/**
 * Links a running DownloadHelper transfer to its FileDownloader: reports the progress of the
 * download of one uri, at most a few times a second and always at the end, and carries the
 * cancel flag that the downloader sets from the main thread.
 */
final class DownloadCallback {

    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    final FileDownloader downloader;
    final String uri;
    /**
     * Volatile because the read loop on the download thread checks it before every read.
     */
    volatile boolean cancelled;
    private long lastReport;

    DownloadCallback(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /** totalBytes is -1 when the server does not tell the length. */
    void onProgress(long progressBytes, long totalBytes, boolean finished) {
        long now = SystemClock.elapsedRealtime();
        // Only the download thread touches lastReport. It starts at 0, so the first chunk is
        // reported, and the finished report skips the 250 ms gap.
        if (finished || now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
            lastReport = now;
            downloader.broadcastProgress(uri, progressBytes, totalBytes);
        }
    }
}
