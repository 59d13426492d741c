/*
 * SHUFFLE makes Playlist.advance pick a random other item instead.
 */
package com.mivorio.dev86290.app252127;

/**
 * Order in which a playlist advances through its items.
 */
public enum PlaybackOrder {
    SEQUENTIAL, SHUFFLE
}
