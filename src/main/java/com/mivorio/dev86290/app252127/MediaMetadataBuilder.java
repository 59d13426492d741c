/*
 * Gathers the six text tags of a media item through setters that each return the builder, so calls
 * chain. build hands the builder itself to the MediaMetadata constructor. A tag that is never set
 * stays null.
 */
package com.mivorio.dev86290.app252127;

/**
 * Collects the tags of a MediaMetadata.
 */
public final class MediaMetadataBuilder {

	String title;
	String artist;
	String album;
	String year;
	String duration;
	String genre;

	public MediaMetadataBuilder setTitle(String value) {
		title = value;
		return this;
	}

	public MediaMetadataBuilder setArtist(String value) {
		artist = value;
		return this;
	}

	public MediaMetadataBuilder setAlbum(String value) {
		album = value;
		return this;
	}

	public MediaMetadataBuilder setYear(String value) {
		year = value;
		return this;
	}

	public MediaMetadataBuilder setDuration(String value) {
		duration = value;
		return this;
	}

	public MediaMetadataBuilder setGenre(String value) {
		genre = value;
		return this;
	}

	public MediaMetadata build() {
		return new MediaMetadata(this);
	}
}
