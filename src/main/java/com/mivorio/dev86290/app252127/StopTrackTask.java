/*
 * Runnable that asks the audio service to stop the track under its key when run.
 */
package com.mivorio.dev86290.app252127;

final class StopTrackTask implements Runnable {

    final AudioService service;
    final String key;

    StopTrackTask(AudioService audioService, String argKey) {
        service = audioService;
        key = argKey;
    }

    @Override
    public void run() {
        service.stopTrack(key);
    }
}
