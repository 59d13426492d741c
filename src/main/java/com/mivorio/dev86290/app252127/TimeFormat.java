/*
 * Static helpers that turn milliseconds into clock strings and byte counts into sized units,
 * always with Locale.US, so the decimal separator is a dot.
 */
package com.mivorio.dev86290.app252127;

import java.util.Locale;

/**
 * Formats play times and download sizes for display.
 */
final class TimeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private TimeFormat() {
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    static String formatMillis(int millis) {
        // Negative times count as zero and fractions of a second are dropped: 61999 ms gives
        // "1:01".
        return formatSeconds(Math.max(millis, 0) / 1000);
    }

    static String formatSeconds(int seconds) {
        // 3725 seconds give h 1, m 2, s 5, so "1:02:05"; 59 seconds give "0:59".
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The format takes the two sizes as strings and the percentage as an int. */
    static String formatProgress(long progressBytes, long totalBytes, String format) {
        // Both sizes use one decimal, and the percentage uses integer division: 512 of 2048 bytes
        // gives "512.0 B", "2.0 KB" and 25.
        return String.format(Locale.US, format, formatSize(progressBytes, "%.1f %s"),
                formatSize(totalBytes, "%.1f %s"), (int) (progressBytes * 100 / totalBytes));
    }

    /** The format takes the size as a float and its unit as a string. */
    static String formatSize(long bytes, String format) {
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is under 1024 or the unit is GB: 1536 bytes give 1.5 KB,
        // and anything past 1024 GB stays in GB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, format, size, UNITS[unit]);
    }

    /** Bytes as whole kilobytes, so that sizes past 2 GB still fit a ProgressBar. */
    static int toProgressUnits(long bytes) {
        // Remainders are dropped, so 1536 bytes give 1.
        return (int) (bytes / 1024);
    }
}
