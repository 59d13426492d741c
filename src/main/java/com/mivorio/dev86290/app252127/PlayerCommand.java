/*
 * Holds one command: seeking to a position within the track.
 */
package com.mivorio.dev86290.app252127;

/**
 * Commands that a player may or may not support in its current state.
 */
enum PlayerCommand {
	SEEK_TO
}
