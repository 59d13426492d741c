/*
 * Holds one track's fields, set once from an AudioItemBuilder or from a Parcel. sourceType says
 * whether the track is a local file, an asset or remote, and streamType says whether it is a live
 * stream. The predicates combine the two; isDownloadable decides whether the track can be cached.
 * Identity is the url alone, which is also the key of AudioService's play requests and of the
 * cache.
 */
package com.mivorio.dev86290.app252127;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Immutable: AudioItemBuilder makes a changed copy. The url is the key
 * of the track in the audio cache; name is its title; duration is in seconds.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from the builder's defaults and shared by every call to empty().
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String name;
    final String url;
    final PlaylistFormat sourceType;
    final String artist;
    final String album;
    final String artwork;
    final int duration;
    final String description;
    final String date;
    final PlaylistFormat streamType;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        name = builder.name;
        url = builder.url;
        sourceType = builder.sourceType;
        artist = builder.artist;
        album = builder.album;
        artwork = builder.artwork;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
        streamType = builder.streamType;
    }

    AudioItem(Parcel source) {
        id = source.readString();
        name = source.readString();
        url = source.readString();
        // Enum fields travel as their names. writeToParcel must keep this field order, and a name
        // the enum lacks throws IllegalArgumentException.
        sourceType = PlaylistFormat.valueOf(source.readString());
        artist = source.readString();
        album = source.readString();
        artwork = source.readString();
        duration = source.readInt();
        description = source.readString();
        date = source.readString();
        streamType = PlaylistFormat.valueOf(source.readString());
    }

    /** An item with no url, which is the same as no real track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Whether both are the same track; two nulls are, a null and an item are not. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // Example: isSameItem(null, null) is true and isSameItem(null, x) is false; isSameItem(x,
        // null) goes to isSameAs and is also false.
        return a == null ? b == null : a.isSameAs(b);
    }

    /** Same track: the same url. The empty item is the same as no other. */
    public boolean isSameAs(AudioItem other) {
        // Example: two items with url a.mp3 and different names are the same track. Two items with
        // an empty url are not, and neither is such an item with itself.
        return other != null && url.length() > 0 && url.equals(other.url);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** The same as getUrl. */
    public String getUri() {
        return url;
    }

    public PlaylistFormat getSource() {
        return sourceType;
    }

    public PlaylistFormat getStreamType() {
        return streamType;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isLocal() {
        // Delegates to PlaylistFormat.isLocal for the source type.
        return sourceType.isLocal();
    }

    public boolean isLocalFile() {
        return sourceType == PlaylistFormat.FILE;
    }

    public boolean isAsset() {
        return sourceType == PlaylistFormat.ASSET;
    }

    public boolean isBundled() {
        // Bundled means packaged as an asset; AudioService opens these from the app's assets.
        return isAsset();
    }

    public boolean isRemote() {
        // True for every source that is not local, both live streams and remote files.
        return !sourceType.isLocal();
    }

    public boolean isLiveStream() {
        return streamType.isStream();
    }

    /** A remote file, which the audio cache can download; live streams are not. */
    public boolean isDownloadable() {
        // Example: a remote episode file with a url qualifies; a remote live stream, a local file
        // or an asset does not.
        return isRemote() && !isLiveStream() && url.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        // Enums are written as names, which the Parcel constructor reads back with valueOf.
        dest.writeString(sourceType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(artwork);
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(streamType.name());
    }
}
