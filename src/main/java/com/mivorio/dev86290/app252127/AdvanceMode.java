/*
 * Passed to Playlist.advance: AudioService uses MANUAL for skip and AUTOMATIC when a track
 * completes.
 */
package com.mivorio.dev86290.app252127;

/**
 * Why a playlist advances: the user asked for the next track (MANUAL) or the current one ended
 * (AUTOMATIC). Only an automatic advance repeats a track.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
