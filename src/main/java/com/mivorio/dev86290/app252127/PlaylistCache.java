/*
 * Holds one saved playlist and moves it between a Playlist and a private app file. A cache made
 * from a playlist captures its JSON and the current time. write puts both into one JSON object,
 * and load fills an empty cache from such an object; the Playlist cache constructor then rebuilds
 * the playlist from json.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist as the playlist manager saves it: a JSON object with the time it was made and the
 * playlist. state tells how far a load or write has got; another thread may set it CANCELLED,
 * which stops a load.
 */
final class PlaylistCache {

    /**
     * Volatile, so a CANCELLED state set on another thread is seen by the read loop.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch. */
    long timestamp;
    /** The playlist, as Playlist reads and writes it. */
    JSONObject json;

    PlaylistCache() {
    }

    PlaylistCache(Playlist playlist) {
        timestamp = System.currentTimeMillis();
        try {
            json = playlist.toJson();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not catch JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    /** Not settled: pending, running, or cancelled, which leaves a load unfinished. */
    boolean isBusy() {
        return state != TaskState.DONE && state != TaskState.ERROR;
    }

    /** Writes the cache as UTF-8 JSON. */
    void write(DataOutputStream out) throws IOException {
        try {
            // Writes {"timestamp": n, "playlist": {...}}, the same shape load expects.
            out.write(new JSONObject().put("timestamp", timestamp).put("playlist", json).toString()
                    .getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the app's private file; a missing one throws FileNotFoundException. A load that
     * fails is in state ERROR; a cancelled one stops and leaves the cache empty.
     */
    void load(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Cancel is checked between 8 KiB reads. Returning here keeps the state CANCELLED
                // and leaves timestamp and json untouched.
                if (state == TaskState.CANCELLED) {
                    return;
                }
                bytes.write(buffer, 0, count);
            }
            JSONObject object = new JSONObject(bytes.toString("UTF-8"));
            timestamp = object.getLong("timestamp");
            json = object.getJSONObject("playlist");
            // Only RUNNING moves to DONE. A cancel that arrives after the last read keeps the
            // state CANCELLED, even though json is now filled.
            if (state == TaskState.RUNNING) {
                state = TaskState.DONE;
            }
        } catch (IOException | JSONException e) {
            state = TaskState.ERROR;
            // IOExceptions keep their type and JSON errors are wrapped, so callers handle one
            // exception type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
