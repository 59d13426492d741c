package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.media.AudioManager;

/**
 * This class wraps the audio focus functionality in AudioManager and forwards focus changes
 * to a callback.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    /**
     * May be null, in which case focus changes are dropped.
     */
    AudioFocusCallback callback;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusCallback argCallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callback = argCallback;
    }

    /**
     * Abandon audio focus.
     *
     * @return true if focus was relinquished
     */
    public boolean abandonFocus() {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED counts as failure.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Request audio focus for the music stream.
     *
     * @param durationHint focus gain type passed to AudioManager
     * @return true if focus was granted
     */
    public boolean requestFocus(int durationHint) {
        // Focus is requested for STREAM_MUSIC. Only a granted request returns true.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    /**
     * Called by AudioManager on audio focus changes.
     * We implement this by calling our callback, if one is set.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (callback != null) {
            switch (focusChange) {
                // Only a duckable loss passes true. Transient and permanent losses both pass
                // false.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    callback.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;
                // Any other focus change value is ignored.
                default:
                    break;
            }
        }
    }
}
