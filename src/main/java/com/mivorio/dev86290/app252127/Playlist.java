/*
 * Holds a playlist's header fields, its items, and the cursor that playback moves with advance,
 * previous and setCurrentIndex, under the repeat mode and playback order. The same state travels
 * three ways: toJson and the cache constructor for storage, and writeToParcel and the Parcel
 * constructor between components. Each writer must keep the same keys or the same order as its
 * reader. Index lookups never throw: an out-of-range index gives null, "", false or no change. The
 * static exists check shares one lock-guarded map across all callers.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current index and the modes that move it. Made by
 * PlaylistExpander, saved and loaded as JSON by PlaylistCache, passed between the screens and
 * the services as a Parcelable.
 */
public final class Playlist implements Parcelable {

    /**
     * Required by the Parcelable contract. It rebuilds through the private Parcel constructor,
     * which must read in the order writeToParcel writes.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /** Whether a class defines a playlist in its resources, by simple class name; see exists. */
    private static final Map<String, Boolean> DEFINED = new HashMap<String, Boolean>();

    /**
     * One generator shared by all playlists and used only for shuffle in advance.
     */
    private static final Random RANDOM = new Random();

    final String id;
    final String title;
    final String name;
    final String source;
    final String description;
    final int duration;
    final String folder;
    final String activityClass;
    final List<AudioItem> items;
    /**
     * -1 means no current item. A playlist built from an expander starts at 0 whenever it has
     * items.
     */
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    /**
     * Never saved to JSON, so a playlist loaded from the cache starts as Stopped.
     */
    private PlaybackState playbackState = PlaybackState.Stopped;

    /**
     * Takes the expander's fields and the built list as they are; the list is not copied, so later
     * changes to it show in the playlist. folder is always empty on this path.
     */
    Playlist(PlaylistExpander expander, List<AudioItem> items) {
        id = expander.id;
        title = expander.title;
        name = expander.name;
        source = expander.source;
        description = expander.description;
        duration = expander.duration;
        folder = "";
        activityClass = expander.activityClass;
        this.items = items;
        repeatMode = expander.repeatMode;
        playbackOrder = expander.playbackOrder;
        currentIndex = items.isEmpty() ? -1 : 0;
    }

    /** The playlist that a loaded cache holds; the context is the one that loaded it. */
    Playlist(PlaylistCache cache, Context context) {
        JSONObject json = cache.json;
        // optString and optInt give an empty string or 0 for a missing key, so missing keys load
        // as empty values instead of failing.
        id = json.optString("id");
        title = json.optString("title");
        name = json.optString("name");
        source = json.optString("source");
        description = json.optString("description");
        duration = json.optInt("duration");
        folder = json.optString("folder");
        activityClass = json.optString("activityClass");
        // A missing index falls back to -1. A missing mode falls back to the field's initializer,
        // OFF or SEQUENTIAL, because field initializers run before this constructor body.
        currentIndex = json.optInt("currentIndex", -1);
        repeatMode = RepeatMode.valueOf(json.optString("repeatMode", repeatMode.name()));
        playbackOrder = PlaybackOrder.valueOf(json.optString("playbackOrder", playbackOrder.name()));
        JSONArray array = json.optJSONArray("items");
        items = new ArrayList<AudioItem>();
        // A missing items array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AudioItemBuilder b = new AudioItemBuilder();
            b.id = o.optString("id");
            b.name = o.optString("name");
            b.url = o.optString("url");
            // fromName turns the stored enum names back into formats; any name it does not know
            // becomes URI.
            b.sourceType = PlaylistFormat.fromName(o.optString("sourceType"));
            b.artist = o.optString("artist");
            b.album = o.optString("album");
            b.artwork = o.optString("artwork");
            b.duration = o.optInt("duration");
            b.description = o.optString("description");
            b.date = o.optString("date");
            b.streamType = PlaylistFormat.fromName(o.optString("streamType"));
            items.add(b.build());
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one needs
     * the same change to the other. Each AudioItem reads its own part from the same parcel.
     */
    private Playlist(Parcel in) {
        id = in.readString();
        title = in.readString();
        name = in.readString();
        source = in.readString();
        description = in.readString();
        duration = in.readInt();
        folder = in.readString();
        activityClass = in.readString();
        int count = in.readInt();
        items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++) {
            items.add(new AudioItem(in));
        }
        currentIndex = in.readInt();
        // Enums travel as their names and come back through valueOf.
        repeatMode = RepeatMode.valueOf(in.readString());
        playbackOrder = PlaybackOrder.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
    }

    /** What PlaylistCache writes: every field but the playback state. */
    JSONObject toJson() throws JSONException {
        // These keys must match the ones the cache constructor reads.
        JSONObject json = new JSONObject().put("id", id).put("title", title).put("name", name)
                .put("source", source).put("description", description).put("duration", duration)
                .put("folder", folder).put("activityClass", activityClass)
                .put("currentIndex", currentIndex).put("repeatMode", repeatMode.name())
                .put("playbackOrder", playbackOrder.name());
        JSONArray array = new JSONArray();
        for (AudioItem item : items) {
            // Each item is saved as its own object. Its enums are stored by name so fromName can
            // restore them.
            array.put(new JSONObject().put("id", item.id).put("name", item.name).put("url", item.url)
                    .put("sourceType", item.sourceType.name()).put("artist", item.artist)
                    .put("album", item.album).put("artwork", item.artwork)
                    .put("duration", item.duration).put("description", item.description)
                    .put("date", item.date).put("streamType", item.streamType.name()));
        }
        return json.put("items", array);
    }

    /**
     * Whether this app defines a playlist for the context's class: the resource array named
     * {@code <simple class name>_track_files}, which the playlist manager expands. The answer is
     * kept until reset.
     */
    public static boolean exists(Context context) {
        // The key is the simple class name, so two classes with the same simple name in different
        // packages share one answer.
        String className = context.getClass().getSimpleName();
        // DEFINED is a plain HashMap, so every read and write holds its lock.
        synchronized (DEFINED) {
            Boolean defined = DEFINED.get(className);
            if (defined == null) {
                // getIdentifier returns 0 when no such resource exists, so a nonzero id means the
                // array is defined. Both true and false are stored, so later calls skip the
                // lookup.
                defined = context.getResources().getIdentifier(className + "_track_files", "array",
                        context.getPackageName()) != 0;
                DEFINED.put(className, defined);
            }
            return defined;
        }
    }

    /** Clears what exists has kept. */
    public static void reset() {
        synchronized (DEFINED) {
            DEFINED.clear();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public String getFolder() {
        return folder;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public int size() {
        return items.size();
    }

    /** Same playlist: the same id. */
    public boolean matches(Playlist other) {
        return other != null && matches(other.id);
    }

    public boolean matches(String playlistId) {
        // A null argument gives false.
        return id.equals(playlistId);
    }

    /** The same playlist, holding every item of the other one. */
    public boolean contains(Playlist other) {
        if (!matches(other)) {
            return false;
        }
        // Order and duplicates don't matter: each item of the other list only needs an equal item
        // here, as AudioItem.isSameAs decides. For example, if this list holds a, b, c and the
        // other holds c, a, the result is true.
        for (AudioItem item : other.items) {
            if (indexOf(item) == -1) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isPlayable(int index) {
        // An item with an empty url counts as not playable.
        return isValidIndex(index) && items.get(index).getUrl().length() > 0;
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUrlAt(int index) {
        return isValidIndex(index) ? items.get(index).getUrl() : "";
    }

    /**
     * Linear search. The first match by isSameAs wins, and -1 means none.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUrl(String url) {
        for (int i = 0; i < items.size(); i++) {
            // Exact string comparison, so urls that differ only in case or a trailing slash do not
            // match.
            if (items.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index is ignored, and the current index stays.
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next item in the playback order. An automatic advance stays on the track when
     * one track repeats; past the last item the list starts over only when all tracks repeat.
     * Returns whether there is a next item.
     */
    public boolean advance(AdvanceMode mode) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // Only automatic advances stay on the track under ONE_TRACK; a user skip falls through and
        // moves on. If no valid item is current, the advance proceeds as usual.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        // Example with three items in sequential order: from index 1 the next is 2. From 2 the
        // next is 3, which is past the end, so the call returns false with the index unchanged,
        // unless ALL_TRACKS wraps it to 0.
        int next = currentIndex + 1;
        // Shuffle keeps drawing until the result differs from the current index, so a two-item
        // list alternates. With one item it takes the sequential path. In shuffle with more items,
        // the repeat mode is not consulted and the call always returns true.
        if (playbackOrder == PlaybackOrder.SHUFFLE && count > 1) {
            do {
                next = RANDOM.nextInt(count);
            } while (next == currentIndex);
        } else if (next >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            next = 0;
        }
        currentIndex = next;
        return true;
    }

    /** Moves to the item before; from the first to the last only when all tracks repeat. */
    public boolean previous() {
        // From index 2 this gives 1. From 0, or from -1 when nothing is current, it wraps to the
        // last index only under ALL_TRACKS; otherwise nothing changes. Playback order plays no
        // part here.
        if (currentIndex > 0 && isValidIndex(currentIndex - 1)) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = items.size() - 1;
        } else {
            return false;
        }
        return true;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    public void setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the full state, including the playback state that toJson leaves out. This order
        // is the contract the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(source);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeString(folder);
        dest.writeString(activityClass);
        dest.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(dest, flags);
        }
        dest.writeInt(currentIndex);
        dest.writeString(repeatMode.name());
        dest.writeString(playbackOrder.name());
        dest.writeString(playbackState.name());
    }
}
