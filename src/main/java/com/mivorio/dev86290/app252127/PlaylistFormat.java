/*
 * Names the four sources of an item's audio and maps track type strings onto them.
 */
package com.mivorio.dev86290.app252127;

import java.util.Locale;

/**
 * Where an item's audio comes from: a remote file (URI), a live stream, a file on the device or
 * an asset bundled with the app. The names in the track types arrays are these, in any case.
 */
public enum PlaylistFormat {
    URI, STREAM, FILE, ASSET;

    public boolean isLocal() {
        return this == FILE || this == ASSET;
    }

    public boolean isStream() {
        return this == STREAM;
    }

    /** The format named by a track type string; an unknown or empty name is a remote file. */
    static PlaylistFormat fromName(String name) {
        for (PlaylistFormat format : values()) {
            // The name is trimmed and upper-cased with Locale.US, so " Stream " matches STREAM in
            // any device locale. A null name compares as empty and, like any unknown name, falls
            // through to URI.
            if (format.name().equals(name == null ? "" : name.trim().toUpperCase(Locale.US))) {
                return format;
            }
        }
        return URI;
    }
}
