package com.mivorio.dev86290.app252127;

/**
 * The headers of a loaded playlist, as a PlaylistLoader reports them in its PlaylistResult.
 */
public final class PlaylistInfo {
}
