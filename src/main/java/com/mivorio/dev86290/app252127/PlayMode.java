/*
 * Two options, stored by name under the play mode preference.
 */
package com.mivorio.dev86290.app252127;

/**
 * How a remote episode that is not in the cache is played: streamed, or downloaded first.
 */
public enum PlayMode {
    STREAM, DOWNLOAD
}
