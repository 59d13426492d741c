/*
 * One constant, so code that checks the mode has only this case to handle.
 */
package com.mivorio.dev86290.app252127;

/**
 * How a playlist gets its items. MANUAL: they come from the playlist manager, which expands or
 * loads the playlist in the background.
 */
public enum LoadMode {
    MANUAL
}
