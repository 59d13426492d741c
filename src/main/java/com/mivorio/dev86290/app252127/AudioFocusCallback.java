package com.mivorio.dev86290.app252127;

/**
 * Receives audio focus gain and loss changes
 */
public interface AudioFocusCallback {

    /**
     * Focus has been gained
     */
    void onFocusGained();

    /**
     * Focus has been lost
     *
     * @param transientLoss true if the loss is transient and playback may continue at a lower volume
     */
    void onFocusLost(boolean transientLoss);

}
