/*
 * Runnable that asks the audio service to play the track under its key when run; getKey exposes
 * that key.
 */
package com.mivorio.dev86290.app252127;

final class PlayTrackTask implements Runnable {

    final AudioService service;
    final String key;

    PlayTrackTask(AudioService audioService, String argKey) {
        service = audioService;
        key = argKey;
    }

    String getKey() {
        return key;
    }

    @Override
    public void run() {
        service.playTrack(key);
    }
}
