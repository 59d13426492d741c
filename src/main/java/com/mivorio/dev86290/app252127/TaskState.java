/*
 * Enumerates a job's states: PENDING and RUNNING come before the outcomes DONE, CANCELLED and
 * ERROR.
 */
package com.mivorio.dev86290.app252127;

/**
 * State of a background job such as loading, saving or expanding a playlist.
 */
public enum TaskState {
    PENDING, RUNNING, DONE, CANCELLED, ERROR
}
