package com.mivorio.dev86290.app252127;

import java.util.List;

/**
 * Wraps a list of tracks and a {@link com.mivorio.dev86290.app252127.PlaylistInfo} object
 * produced by loading a playlist.
 */
public final class PlaylistResult {

    /**
     * A list of audio items created from the data
     */
    public List tracks;

    /**
     * The headers found in the data
     */
    public PlaylistInfo info;

    /**
     * True if the load was completed
     */
    public boolean loaded;
}
