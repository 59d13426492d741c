/*
 * One-method callback through which a metadata task hands back its result.
 */
package com.mivorio.dev86290.app252127;

/**
 * Receives the metadata that a MetadataTask extracted, or MediaMetadata.empty() when it failed.
 */
interface MetadataListener {

	void onMetadataExtracted(MediaMetadata metadata);
}
