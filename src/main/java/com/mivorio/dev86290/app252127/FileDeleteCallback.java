/*
 * Finishes a cache file deletion for one key. On success, the store's flag for the key is cleared,
 * its state becomes READY and a deleted broadcast goes out with the path. On failure, an error
 * message naming the path is broadcast and the store is left unchanged.
 */
package com.mivorio.dev86290.app252127;

final class FileDeleteCallback implements FileDeleteListener {

    final AudioCacheService service;
    final String path;
    final String key;

    FileDeleteCallback(AudioCacheService audioCacheService, String argKey, String argPath) {
        service = audioCacheService;
        key = argKey;
        path = argPath;
    }

    @Override
    public void onDeleteFinished(boolean successful) {
        if (successful) {
            service.store.putBoolean(key, false);
            service.store.putState(key, CacheStatus.READY);
            service.broadcastDeleted(key, path);
        } else {
            service.broadcastErrorMessage(key, "Unable to delete file: '" + path + "'");
        }
    }
}
