/*
 * A value object: the constructor copies the builder's fields once, and the final fields never
 * change after that.
 */
package com.mivorio.dev86290.app252127;

/**
 * Tags of an audio file, as MediaMetadataBuilder collected them. Any tag may be null.
 */
public final class MediaMetadata {

	/**
	 * One shared instance built from an untouched builder. Comparing by identity against empty()
	 * works because empty() always returns this object.
	 */
	private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	MediaMetadata(MediaMetadataBuilder builder) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
	}

	/**
	 * The result of a failed extraction; callers compare it by identity.
	 */
	public static MediaMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
