package com.mivorio.dev86290.app252127;

/**
 * States a cached item can be in.
 */
public enum CacheState {
    LOADING,

    FRESH,

    STALE,

    NOT_FOUND,

    EXPANDING,

    EXPANDED,

    SAVING,

    SAVED,

    /**
     * Each action (loading, expanding, saving) has a cancelled state and an error state.
     */
    CANCELLED_LOADING,

    CANCELLED_EXPANDING,

    CANCELLED_SAVING,

    ERROR_LOADING,

    ERROR_EXPANDING,

    ERROR_SAVING,

    UNKNOWN
}
