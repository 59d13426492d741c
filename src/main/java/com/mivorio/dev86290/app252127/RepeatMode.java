/*
 * Lists the repeat choices; OFF is declared first, so its ordinal is zero.
 */
package com.mivorio.dev86290.app252127;

/**
 * What a playlist does at the end of a track: go on (OFF), play the same track again or start the
 * list over.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
