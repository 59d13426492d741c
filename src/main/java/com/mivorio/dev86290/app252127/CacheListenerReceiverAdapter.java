/*
 * Cache listener that reaches the service through the receiver's service field, broadcasting each
 * status change and then forwarding it to the service's listener when one is set.
 */
package com.mivorio.dev86290.app252127;

final class CacheListenerReceiverAdapter implements CacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheListenerReceiverAdapter(AudioCacheService$AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        receiver = audioCacheLoaderReceiver;
    }

    @Override
    public void onStateChanged(String key, CacheStatus newStatus) {
        receiver.service.broadcastStatusChange(key, newStatus);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(key, newStatus);
        }
    }
}
