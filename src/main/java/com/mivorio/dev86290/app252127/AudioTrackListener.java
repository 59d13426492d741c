/*
 * Handles stream info results for the audio service. It cancels the pending info task, renames the
 * current item when the stream title has changed, and schedules the next lookup at a wifi or
 * mobile interval. Null info, the empty instance or a blank title instead stop the track of the
 * current playback request, and nothing further is scheduled.
 */
package com.mivorio.dev86290.app252127;

final class AudioTrackListener implements StreamInfoListener {

    final AudioService service;

    AudioTrackListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
        service.cancelStreamInfoTask();

        final String title;
		// The identity check against StreamInfo.empty() makes that shared instance behave like
		// null.
		if (info != null && info != StreamInfo.empty()) {
			String streamTitle = info.getStreamTitle();
            if (streamTitle == null || "".equals(streamTitle)) {
                if (service.playbackRequest != null) {
                    service.stopTrack(service.playbackRequest.getKey());
                }
            } else {
                title = streamTitle;

				if (service.currentItem == null || !title.equals(service.currentItem.getTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.getCurrentItem());
                    builder.name = title;
                    service.currentItem = builder.build();
                    service.updateNotification(service.buildNotification());
                    service.broadcastMetadata();
                }

				long interval = NetworkUtils.isWifiConnected(service) ? AudioService.streamInfoDelayWifi : AudioService.streamInfoDelayMobile;
                // Uses the id of the item just built, or of the unchanged item when the title
                // matched.
                service.scheduleStreamInfo(service.currentItem.getId(), interval);
            }
        } else {
            if (service.playbackRequest != null) {
                service.stopTrack(service.playbackRequest.getKey());
            }
        }
    }
}
