/*
 * Mutable holder for AudioItem fields: values start as empty strings, zero duration and URI source
 * and stream types, or are copied from an existing item, and build passes the builder to
 * AudioItem's constructor.
 */
package com.mivorio.dev86290.app252127;

/**
 * Builds AudioItem objects, starting from default values or from an existing item.
 */
public final class AudioItemBuilder {

    String id = "";
    String name = "";
    String url = "";
    PlaylistFormat sourceType = PlaylistFormat.URI;
    String artist = "";
    String album = "";
    String artwork = "";
    int duration = 0;
    String description = "";
    String date = "";
    PlaylistFormat streamType = PlaylistFormat.URI;

    public AudioItemBuilder() {
    }

    /**
     * Copies every field, so a caller can change one field such as name and build an otherwise
     * identical item; a null item throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem audio) {
        id = audio.id;
        name = audio.name;
        url = audio.url;
        sourceType = audio.sourceType;
        artist = audio.artist;
        album = audio.album;
        artwork = audio.artwork;
        duration = audio.duration;
        description = audio.description;
        date = audio.date;
        streamType = audio.streamType;
    }

    public AudioItem build() {
        return new AudioItem(this);
    }

}
