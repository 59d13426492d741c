/*
 * Keeps CacheItem entries in a LinkedHashMap guarded by the instance's lock. The put methods
 * create a missing entry through entry and change one field each, setStatus tells the single
 * listener of a change, and the getters answer unknown keys with fixed defaults. Two formats carry
 * the map: write with the DataInput constructor for the private file of AudioCacheSaver and
 * AudioCacheLoader, and writeToParcel with the Parcel constructor for intents. Both hold a count,
 * then for each entry the url, path, title, int value, status name and downloaded flag, and each
 * reader must keep that order.
 */
package com.mivorio.dev86290.app252127;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's store: one CacheItem per episode url. An entry is made by the first put for
 * its key, with a file in the download folder (the current key) named after the url. The listener
 * hears of every change of an entry's status. Safe to use from several threads.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /** A shared map that is never changed: AudioCacheService replaces it before use. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by url; insertion order keeps the order of written entries stable, so a map read back
     * lists them as before.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * At most one listener; a later addListener drops the earlier one.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel source) {
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem(source.readString(), source.readString());
            item.title = source.readString();
            item.intValue = source.readInt();
            // valueOf throws IllegalArgumentException on a status name the enum lacks.
            item.status = CacheStatus.valueOf(source.readString());
            item.downloaded = source.readInt() != 0;
            items.put(item.url, item);
        }
    }

    /** Reads what write wrote. */
    AudioCacheMap(DataInput in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem(in.readUTF(), in.readUTF());
            item.title = in.readUTF();
            item.intValue = in.readInt();
            item.status = CacheStatus.valueOf(in.readUTF());
            item.downloaded = in.readBoolean();
            // A url that occurs twice keeps the later entry.
            items.put(item.url, item);
        }
    }

    /**
     * Holds the lock so no put changes the entries while they are being written.
     */
    synchronized void write(DataOutput out) throws IOException {
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeUTF(item.url);
            out.writeUTF(item.path);
            out.writeUTF(item.title);
            out.writeInt(item.intValue);
            out.writeUTF(item.status.name());
            out.writeBoolean(item.downloaded);
        }
    }

    /** Replaces the listener; null removes it. */
    @Override
    public synchronized void addListener(CacheListener newListener) {
        listener = newListener;
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key, new File(getCurrentKey(), URLUtil.guessFileName(key, null, null))
                    .getPath());
            items.put(key, item);
        }
        return item;
    }

    private void setStatus(String key, CacheItem item, CacheStatus state) {
        // An unchanged status notifies no one. The listener runs on the caller's thread while the
        // lock is held.
        if (item.status != state) {
            item.status = state;
            if (listener != null) {
                listener.onStateChanged(key, state);
            }
        }
    }

    @Override
    public synchronized void putInt(String key, int intValue) {
        // Like every put, this creates the entry when needed. So a value or status alone makes an
        // entry that containsKey still reports absent until putBoolean marks it downloaded.
        entry(key).intValue = intValue;
    }

    @Override
    public synchronized void putState(String key, CacheStatus state) {
        setStatus(key, entry(key), state);
    }

    @Override
    public synchronized void putIntState(String key, int intValue, CacheStatus state) {
        // Value and status change within one lock hold, so no reader sees one without the other.
        CacheItem item = entry(key);
        item.intValue = intValue;
        setStatus(key, item, state);
    }

    @Override
    public synchronized void putString(String key, String value) {
        entry(key).title = value;
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        entry(key).downloaded = value;
    }

    /** Queued or downloading: a download is under way for the entry. */
    @Override
    public synchronized boolean isPending(String key) {
        CacheStatus state = getState(key);
        // An unknown key reads as NONE, so it is never pending.
        return state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
    }

    /** The cache holds the key's item once its file is downloaded; a status alone is no item. */
    @Override
    public synchronized boolean containsKey(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    /** -1 for an unknown key. */
    @Override
    public synchronized int getIntValue(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.intValue : -1;
    }

    @Override
    public synchronized CacheStatus getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : CacheStatus.NONE;
    }

    @Override
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    @Override
    public synchronized String getUrl(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.url : "";
    }

    @Override
    public synchronized String getTitle(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.title : "";
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gives CacheItem.empty() rather than null; a known one gives a new
        // CacheItem built from the stored entry.
        return item != null ? new CacheItem(item) : CacheItem.empty();
    }

    /** The download folder: the podcasts folder of external storage. */
    @Override
    public String getCurrentKey() {
        // Not synchronized, since it reads no map state. Every entry's path is built from this
        // folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads; the flag goes out as the int 1 or 0.
        dest.writeInt(items.size());
        for (CacheItem item : items.values()) {
            dest.writeString(item.url);
            dest.writeString(item.path);
            dest.writeString(item.title);
            dest.writeInt(item.intValue);
            dest.writeString(item.status.name());
            dest.writeInt(item.downloaded ? 1 : 0);
        }
    }
}
