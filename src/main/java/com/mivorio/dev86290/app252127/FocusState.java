/*
 * The constants run from no focus up to full focus.
 */
package com.mivorio.dev86290.app252127;

/**
 * Whether the service holds audio focus, and if not, whether it may go on playing at a lower
 * volume.
 */
enum FocusState {
	NoFocusNoDuck, NoFocusCanDuck, Focused
}
