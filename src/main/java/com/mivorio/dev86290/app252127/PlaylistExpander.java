/*
 * Gathers a playlist's header fields and four parallel string arrays; build then turns them into
 * AudioItems and a Playlist. The setters chain and can be called in any order before build. The
 * state field is volatile and, at the end, guarded by the instance lock. It lets cancel on another
 * thread stop the item loop, or make build return null instead of a playlist.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen sets its id, modes and item class (the items come later from the
 * playlist manager); the manager sets the id, title and the rest and gives the four string arrays
 * from which build makes the items. cancel, from another thread, stops a running build.
 */
public final class PlaylistExpander {

    /**
     * Header fields start empty, not null, and Playlist takes them as they are.
     */
    String id = "";
    String title = "";
    String name = "";
    String source = "";
    String description = "";
    int duration;
    String activityClass = "";
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    LoadMode loadMode = LoadMode.MANUAL;
    /**
     * Empty by default, so build without withStrings yields an empty playlist.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    /**
     * Volatile, so the build loop sees a cancel made on another thread.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** For the screen that shows the playlist; it is named after the screen's class. */
    public PlaylistExpander(Context context) {
        // Sets name to the context's simple class name, the same key Playlist.exists looks up.
        setContext(context);
    }

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setPlaylistId(String playlistId) {
        id = playlistId;
        return this;
    }

    public PlaylistExpander setContext(Context context) {
        name = context.getClass().getSimpleName();
        return this;
    }

    public PlaylistExpander setLoadMode(LoadMode mode) {
        loadMode = mode;
        return this;
    }

    public PlaylistExpander setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** The class name of the screen that shows one item. */
    public PlaylistExpander setItemClass(String className) {
        activityClass = className;
        return this;
    }

    public PlaylistExpander withName(String playlistName) {
        name = playlistName;
        return this;
    }

    public PlaylistExpander withUrl(String url) {
        source = url;
        return this;
    }

    /** The playlist's picture is told by its description text. */
    public PlaylistExpander withImage(String image) {
        description = image;
        return this;
    }

    public PlaylistExpander withDuration(int seconds) {
        duration = seconds;
        return this;
    }

    /**
     * One item per file: its url, and the title, description and type (a PlaylistFormat name)
     * at the same index; a missing entry is empty.
     */
    public PlaylistExpander withStrings(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /** The playlist, or null when cancelled. */
    public Playlist build() {
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>(files.length);
        // Cancel is checked before each item, so a long list stops early.
        for (int i = 0; i < files.length; i++) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            AudioItemBuilder builder = new AudioItemBuilder();
            // Item ids are the index as text: "0", "1", "2".
            builder.id = String.valueOf(i);
            builder.url = files[i];
            // titles, descriptions and types may be shorter than files, or null; at fills the gap
            // with empty text.
            builder.name = at(titles, i);
            builder.description = at(descriptions, i);
            builder.streamType = PlaylistFormat.fromName(at(types, i));
            // A stream's source becomes URI, and other types keep their own. For example, type
            // "stream" gives STREAM and URI, "asset" gives ASSET twice, and an empty type gives
            // URI twice.
            builder.sourceType = builder.streamType.isStream() ? PlaylistFormat.URI : builder.streamType;
            items.add(builder.build());
        }
        // Locked together with cancel so the last check and the move to DONE happen as one step.
        // Either the cancel wins and build returns null, or DONE is set and a later cancel does
        // nothing.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.DONE;
        }
        return new Playlist(this, items);
    }

    private static String at(String[] array, int index) {
        // An index past the end, or a null array, gives empty text instead of an exception.
        return array != null && index < array.length ? array[index] : "";
    }

    /** Stops a build that is pending or running; a finished one stays as it is. */
    public synchronized void cancel() {
        if (state == TaskState.PENDING || state == TaskState.RUNNING) {
            state = TaskState.CANCELLED;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }
}
