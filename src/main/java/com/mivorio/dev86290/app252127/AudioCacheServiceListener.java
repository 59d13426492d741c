/*
 * Cache listener that relays each status change to the owning service, first as a broadcast and
 * then to the service's own listener when one is set.
 */
package com.mivorio.dev86290.app252127;

final class AudioCacheServiceListener implements CacheListener {

    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService audioCacheService) {
        service = audioCacheService;
    }

    @Override
    public void onStateChanged(String key, CacheStatus newStatus) {
        service.broadcastStatusChange(key, newStatus);
        if (service.listener != null) {
            service.listener.onStateChanged(key, newStatus);
        }
    }
}
