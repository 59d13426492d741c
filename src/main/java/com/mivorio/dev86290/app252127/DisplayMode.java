/*
 * An enum with a single value, so every entry is shown the same way.
 */
package com.mivorio.dev86290.app252127;

/**
 * What a tap on a feed entry shows: the photo feed shows the entry's content in its content screen.
 */
public enum DisplayMode {
	SHOW_RSS_CONTENT
}
