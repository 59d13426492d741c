/*
 * Runnable that calls the audio service's performUpdate each time it runs.
 */
package com.mivorio.dev86290.app252127;

final class ServiceUpdateTask implements Runnable {

    final AudioService service;

    ServiceUpdateTask(AudioService audioService) {
        service = audioService;
    }

    @Override
    public void run() {
        service.performUpdate();
    }
}
