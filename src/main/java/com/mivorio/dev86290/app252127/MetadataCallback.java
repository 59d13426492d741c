/*
 * Applies extracted metadata to the audio service. A result that is neither null nor the empty
 * instance renames the current item after its title and refreshes the notification and metadata
 * broadcast. In every case the service is then told that extraction has finished.
 */
package com.mivorio.dev86290.app252127;

final class MetadataCallback implements MetadataListener {

    final AudioService service;

    MetadataCallback(AudioService audioService) {
        service = audioService;
    }

    @Override
    public void onMetadataExtracted(MediaMetadata metadata) {
        if (metadata != null && metadata != MediaMetadata.empty()) {
            final String newTitle = metadata.getTitle();

            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            // A null title is copied into the name as is.
            builder.name = newTitle;
            service.currentItem = builder.build();
            service.updateNotification(service.buildNotification());
            service.broadcastMetadata();
        }
        service.onMetadataExtractFinished();
    }
}
