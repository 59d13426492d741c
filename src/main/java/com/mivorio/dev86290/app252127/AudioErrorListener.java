/*
 * Handles stream title results for the audio service and schedules the next lookup. A usable
 * title, or failing that a usable url, replaces the current item's name and refreshes the
 * notification and the metadata broadcast; only the url path counts as a retry. The delay depends
 * on whether wifi is connected. It has a floor of 10000 after a found title and a cap of 60000
 * after a retry. No new lookup is scheduled once retryCount reaches the network's limit.
 */
package com.mivorio.dev86290.app252127;

final class AudioErrorListener implements StreamTitleListener {

    final AudioService service;

    AudioErrorListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public void onStreamTitle(String title, String url) {
        boolean wifiAvailable = NetworkUtils.isWifiConnected(service);
		long retryDelay = wifiAvailable ? AudioService.titleDelayWifi : AudioService.titleDelayMobile;
		// A configured delay of 5000 becomes 10000; this value is only used when a title is found,
		// since the retry branch replaces it.
		if (retryDelay < 10000L) {
			retryDelay = 10000L;
		}
		// The title is used unless it is empty or "unspecified" in any case. A success
		// leaves retryCount unchanged.
		if (title != null && !"".equals(title) && !"unspecified".equalsIgnoreCase(title)) {
			if (service.currentItem == null || !title.equals(service.currentItem.getTitle())) {
				AudioItemBuilder builder = new AudioItemBuilder(service.getCurrentItem());
				builder.name = title;
				service.currentItem = builder.build();
				service.updateNotification(service.buildNotification());
				service.broadcastMetadata();
			}
			service.onStreamTitleFound();
		} else {
			// The url only updates the name; the call still counts as a retry.
			if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)
					&& (service.currentItem == null || !url.equals(service.currentItem.getTitle()))) {
				AudioItemBuilder builder = new AudioItemBuilder(service.getCurrentItem());
				builder.name = url;
				service.currentItem = builder.build();
				service.updateNotification(service.buildNotification());
				service.broadcastMetadata();
			}
			service.retryCount++;
			retryDelay = wifiAvailable ? AudioService.titleRetryDelayWifi : AudioService.titleRetryDelayMobile;
			if (retryDelay > 60000L) {
				retryDelay = 60000L;
			}
		}
		// The pending lookup is cancelled before a new one may be scheduled.
		service.cancelStreamTitleTask();
		final int maxRetries = wifiAvailable ? AudioService.maxRetriesWifi : AudioService.maxRetriesMobile;
		// With a limit of 3, lookups stop after the third retry, because a retryCount of 3 is not
		// below 3.
		if (service.retryCount < maxRetries) {
			service.scheduleStreamTitle(service.getCurrentItem().getId(), retryDelay);
		}
		service.onStreamTitleFinished();
	}
}
